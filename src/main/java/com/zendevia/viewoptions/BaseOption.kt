/*
 * Builds a BaseOption that carries an optional FeedResource. The private constructor means
 * Builder.build() is the only way to create one.
 */
package com.zendevia.viewoptions

import com.zendevia.common.feed.FeedResource

public class BaseOption private constructor() {
    public var feedResource: FeedResource? = null

    public class Builder {
        private var feedResource: FeedResource? = null

        public fun feedResource(feedResource: FeedResource?): Builder = apply {
            this.feedResource = feedResource
        }

        public fun build(): BaseOption = BaseOption().apply {
            this.feedResource = this@Builder.feedResource
        }
    }
}
