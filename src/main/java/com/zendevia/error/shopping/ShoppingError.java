/*
 * Groups shopping failures by the action that failed, with one sub-interface per action, each
 * holding field-less singleton cases that have private constructors and a shared INSTANCE. A
 * handler can match a whole group by its sub-interface or a single case by identity. Simple names
 * such as NullProductId repeat across groups as distinct classes, so references must be qualified
 * by the enclosing interface.
 */
package com.zendevia.error.shopping;

public interface ShoppingError {
    public interface OpenCartError extends ShoppingError {
        public final class CartEmptyError implements OpenCartError {
            public static final CartEmptyError INSTANCE = new CartEmptyError();

            private CartEmptyError() {
                super();
            }
        }
    }

    /**
     * Errors from a CTA button click. Its unit case is called NullProductUnitId, while the card
     * and info groups call theirs NullUnitId.
     */
    public interface CtaButtonClickError extends ShoppingError {
        public final class NullProductId implements CtaButtonClickError {
            public static final NullProductId INSTANCE = new NullProductId();

            private NullProductId() {
                super();
            }
        }

        public final class NullProductUnitId implements CtaButtonClickError {
            public static final NullProductUnitId INSTANCE = new NullProductUnitId();

            private NullProductUnitId() {
                super();
            }
        }

        /**
         * Named NullProductUrl here, while the other two groups use NullProductWebUrl; the types
         * are unrelated despite the similar names.
         */
        public final class NullProductUrl implements CtaButtonClickError {
            public static final NullProductUrl INSTANCE = new NullProductUrl();

            private NullProductUrl() {
                super();
            }
        }

        public final class NullCartActionListener implements CtaButtonClickError {
            public static final NullCartActionListener INSTANCE = new NullCartActionListener();

            private NullCartActionListener() {
                super();
            }
        }

        /**
         * InvalidState and Timeout, like every other case, carry no detail such as a cause or a
         * duration, so callers learn only which case occurred.
         */
        public final class InvalidState implements CtaButtonClickError {
            public static final InvalidState INSTANCE = new InvalidState();

            private InvalidState() {
                super();
            }
        }

        public final class Timeout implements CtaButtonClickError {
            public static final Timeout INSTANCE = new Timeout();

            private Timeout() {
                super();
            }
        }
    }

    /**
     * Reasons a product card click can fail: a missing product id, web URL or unit id.
     */
    public interface ProductCardClickError extends ShoppingError {
        /**
         * This NullProductId is a different class from CtaButtonClickError.NullProductId, so an
         * instanceof check against one does not match the other.
         */
        public final class NullProductId implements ProductCardClickError {
            public static final NullProductId INSTANCE = new NullProductId();

            private NullProductId() {
                super();
            }
        }

        public final class NullProductWebUrl implements ProductCardClickError {
            public static final NullProductWebUrl INSTANCE = new NullProductWebUrl();

            private NullProductWebUrl() {
                super();
            }
        }

        public final class NullUnitId implements ProductCardClickError {
            public static final NullUnitId INSTANCE = new NullUnitId();

            private NullUnitId() {
                super();
            }
        }
    }

    /**
     * Reuses the names NullProductId, NullProductWebUrl and NullUnitId from ProductCardClickError
     * and adds FailedToLaunchUrl, yet none of these classes is shared between the two groups.
     */
    public interface ShowProductInfoError extends ShoppingError {
        public final class FailedToLaunchUrl implements ShowProductInfoError {
            public static final FailedToLaunchUrl INSTANCE = new FailedToLaunchUrl();

            private FailedToLaunchUrl() {
                super();
            }
        }

        public final class NullProductId implements ShowProductInfoError {
            public static final NullProductId INSTANCE = new NullProductId();

            private NullProductId() {
                super();
            }
        }

        public final class NullProductWebUrl implements ShowProductInfoError {
            public static final NullProductWebUrl INSTANCE = new NullProductWebUrl();

            private NullProductWebUrl() {
                super();
            }
        }

        public final class NullUnitId implements ShowProductInfoError {
            public static final NullUnitId INSTANCE = new NullUnitId();

            private NullUnitId() {
                super();
            }
        }
    }
}
