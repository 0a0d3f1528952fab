/*
 * Stand-in for the OCR library's parser group: OCR reads the region once and each of its parsers
 * reads its value out of that text.
 */
package com.microblink.entities.processors.parserGroup;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.parsers.Parser;
import com.microblink.entities.processors.Processor;
import com.microblink.geometry.Rectangle;

public class ParserGroupProcessor extends Processor<ParserGroupProcessor.Result> {

    private final Parser<?>[] parsers;

    public ParserGroupProcessor(Parser<?>... parsers) {
        this(Engine.construct(), parsers);
    }

    private ParserGroupProcessor(long nativeContext, Parser<?>[] parsers) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
        this.parsers = parsers;
    }

    public Parser<?>[] getParsers() {
        return parsers.clone();
    }

    @Override
    public void process(ScannedDocument document, Rectangle region) {
        String text = document.textIn(region);
        for (Parser<?> parser : parsers) {
            parser.parse(text);
        }
    }

    @Override
    public ParserGroupProcessor clone() {
        return new ParserGroupProcessor(Engine.copy(getNativeContext()), parsers);
    }

    public static final class Result extends Entity.EntityResult {

        Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        @Override
        public Result clone() {
            return new Result(Engine.copy(getNativeResultContext()));
        }
    }
}
