/*
 * Stand-in for the OCR library's parcelled link between a classifier and its parser: it records
 * where the parser sits in its templating class (group, processor and parser index), so that a
 * classifier recreated from a parcel finds the same parser in the templating class it is handed
 * (getParser(templatingClass)).
 */
package com.microblink.entities.recognizers.templating;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.entities.parsers.Parser;
import com.microblink.entities.processors.Processor;
import com.microblink.entities.processors.parserGroup.ParserGroupProcessor;
import com.microblink.entities.recognizers.templating.ProcessorGroup;
import com.microblink.entities.recognizers.templating.TemplatingClass;

import java.util.List;

public class ParserParcelization implements Parcelable {

    public static final Parcelable.Creator<ParserParcelization> CREATOR = new Parcelable.Creator<ParserParcelization>() {
        @Override
        public ParserParcelization createFromParcel(Parcel in) {
            return new ParserParcelization(in.createIntArray());
        }

        @Override
        public ParserParcelization[] newArray(int size) {
            return new ParserParcelization[size];
        }
    };

    private final int[] path;

    public ParserParcelization(Parser<?> parser, TemplatingClass templatingClass) {
        this(find(parser, templatingClass));
    }

    private ParserParcelization(int[] path) {
        this.path = path;
    }

    private static int[] find(Parser<?> parser, TemplatingClass templatingClass) {
        List<ProcessorGroup> groups = templatingClass.groups();
        for (int group = 0; group < groups.size(); group++) {
            Processor<?>[] processors = groups.get(group).getProcessors();
            for (int processor = 0; processor < processors.length; processor++) {
                if (processors[processor] instanceof ParserGroupProcessor) {
                    Parser<?>[] parsers = ((ParserGroupProcessor) processors[processor]).getParsers();
                    for (int index = 0; index < parsers.length; index++) {
                        if (parsers[index] == parser) {
                            return new int[]{group, processor, index};
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException("The parser is not in the templating class");
    }

    /** The parser at the recorded place in the given templating class. */
    public Parser<?> getParser(TemplatingClass templatingClass) {
        ProcessorGroup group = templatingClass.groups().get(path[0]);
        return ((ParserGroupProcessor) group.getProcessors()[path[1]]).getParsers()[path[2]];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(path);
    }
}
