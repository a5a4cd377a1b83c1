package com.zendevia.core.vastparser.internal;

import com.zendevia.core.vastparser.vast.VastModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses VAST markup into a VastModel; obtain instances through Companion_2.newInstance().
 */
public interface FwVastParser {

    Companion Companion_2 = Companion.$$INSTANCE;

    VastModel parseVast(String vastContent) throws IOException, XmlPullParserException;

    final class Companion {

        static final Companion $$INSTANCE = new Companion();

        /**
         * Returns a new FwVastParserImpl on every call, so callers never share parser state.
         */
        public final FwVastParser newInstance(){
            return new FwVastParserImpl();
        }

        private Companion() {}
    }
}
