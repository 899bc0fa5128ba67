/*
 * Describes how one city's fund login works. It holds the answer's status and message next to a
 * detail object. The detail names the city and gives a hint with its link, an optional web login
 * address, the login types with their input items, and help links. The classes have only getters,
 * so every field is set from outside and the classes never change them. Nothing here ensures that
 * detail, loginTypes, helpItems or items are non-null, so each getter can return null.
 */
package com.lormevio.data;

import java.util.List;

/**
 * The login form of a city, as the backend describes it.
 */
public class AccountInfo {
    private int status;
    private String message;
    private AccountDetail detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public AccountDetail getDetail() {
        return detail;
    }

    public static class AccountDetail {
        /** "true" when the city's fund cannot be queried. */
        private String nonSupport;
        private String cityName;
        private String hint;
        private String hintUrl;
        /** Set when the city logs in through a web page. */
        private String webLoginUrl;
        private List<LoginType> loginTypes;
        private List<HelpItem> helpItems;

        /**
         * Returns the raw text with no boolean conversion, so a caller must compare it with the
         * string "true".
         */
        public String getNonSupport() {
            return nonSupport;
        }

        public String getCityName() {
            return cityName;
        }

        public String getHint() {
            return hint;
        }

        public String getHintUrl() {
            return hintUrl;
        }

        public String getWebLoginUrl() {
            return webLoginUrl;
        }

        public List<LoginType> getLoginTypes() {
            return loginTypes;
        }

        public List<HelpItem> getHelpItems() {
            return helpItems;
        }

        /**
         * One way of logging in: a display name, a type string and the inputs that this way asks
         * for.
         */
        public static class LoginType {
            private String name;
            private String type;
            private List<LoginItem> items;

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public List<LoginItem> getItems() {
                return items;
            }

            /** One input: its label, hint, form key and key in the web page's JSON. */
            public static class LoginItem {
                private String name;
                private String hint;
                private String paramKey;
                private String jsonKey;

                public String getName() {
                    return name;
                }

                public String getHint() {
                    return hint;
                }

                public String getParamKey() {
                    return paramKey;
                }

                public String getJsonKey() {
                    return jsonKey;
                }
            }
        }

        /**
         * A titled link; its title and url match the two arguments that WebActivity.start takes.
         */
        public static class HelpItem {
            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
