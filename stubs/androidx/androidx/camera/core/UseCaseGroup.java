/*
 * Stand-in for CameraX's UseCaseGroup (not served here): use cases bound together with one
 * viewport.
 */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class UseCaseGroup {

    private final ViewPort viewPort;
    private final List<UseCase> useCases;

    private UseCaseGroup(ViewPort viewPort, List<UseCase> useCases) {
        this.viewPort = viewPort;
        this.useCases = useCases;
    }

    public List<UseCase> getUseCases() {
        return useCases;
    }

    public static final class Builder {

        private ViewPort viewPort;
        private final List<UseCase> useCases = new ArrayList<>();

        public Builder setViewPort(ViewPort viewPort) {
            this.viewPort = viewPort;
            return this;
        }

        public Builder addUseCase(UseCase useCase) {
            useCases.add(useCase);
            return this;
        }

        /**
         * Unlike CameraX, which refuses a group without use cases, this stub builds an empty
         * group.
         */
        public UseCaseGroup build() {
            return new UseCaseGroup(viewPort, new ArrayList<>(useCases));
        }
    }
}
