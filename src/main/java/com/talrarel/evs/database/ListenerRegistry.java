/*
 * Routes change notifications to listeners kept in twelve static lists, one for each recognized
 * data type string. Every method picks its list by an exact, case-sensitive string match, so a
 * null or unrecognized type falls through every branch and does nothing. A list is created by the
 * first addListener call for its type and is never set back to null. For that reason hasListener,
 * removeListener and notifyListeners each check for a list that was never created. notifyListeners
 * walks the matching list in registration order and hands every listener the same type string it
 * was given.
 */
package com.talrarel.evs.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps change listeners per data type; unknown types are ignored.
 */
public class ListenerRegistry {

    /**
     * Appends without checking for an existing entry. If the same listener is registered twice
     * under "user", notifyListeners("user") calls it twice, so callers that want a single
     * registration can test hasListener first. A listener added under several types is held in
     * each of those lists.
     */
    public static void addListener(String type, DataListener listener) {

        // Each type string needs a matching branch here and in hasListener, removeListener and
        // notifyListeners. Otherwise its listeners are stored but never found, removed or called.
        if ("customer".equals(type)) {

            if (customerListeners == null) {
                customerListeners = new ArrayList<>();
            }
            customerListeners.add(listener);

        } else if ("icon_media".equals(type)) {

            if (mediaIconListeners == null) {
                mediaIconListeners = new ArrayList<>();
            }
            mediaIconListeners.add(listener);

        } else if ("icon_company".equals(type)) {

            if (companyIconListeners == null) {
                companyIconListeners = new ArrayList<>();
            }
            companyIconListeners.add(listener);

        } else if ("theme".equals(type)) {

            if (themeListeners == null) {
                themeListeners = new ArrayList<>();
            }
            themeListeners.add(listener);

        } else if ("icon_product_schema".equals(type)) {

            if (productSchemaListeners == null) {
                productSchemaListeners = new ArrayList<>();
            }
            productSchemaListeners.add(listener);

        } else if ("icon_properties".equals(type)) {

            if (propertiesIconListeners == null) {
                propertiesIconListeners = new ArrayList<>();
            }
            propertiesIconListeners.add(listener);

        } else if ("user".equals(type)) {

            if (userListeners == null) {
                userListeners = new ArrayList<>();
            }
            userListeners.add(listener);
        } else if ("customer2user".equals(type)) {

            if (customer2userListeners == null) {
                customer2userListeners = new ArrayList<>();
            }
            customer2userListeners.add(listener);
        } else if ("company2customer".equals(type)) {

            if (company2customerListeners == null) {
                company2customerListeners = new ArrayList<>();
            }
            company2customerListeners.add(listener);
        }  else if ("searchrecord".equals(type)) {

            if (searchRecordListeners == null) {
                searchRecordListeners = new ArrayList<>();
            }
            searchRecordListeners.add(listener);
        } else if ("message".equals(type)) {

            if (messageListeners == null) {
                messageListeners = new ArrayList<>();
            }
            messageListeners.add(listener);
        } else if ("friend".equals(type)) {

            if (friendListeners == null) {
                friendListeners = new ArrayList<>();
            }
            friendListeners.add(listener);
        }
    }

    /**
     * Returns false for an unrecognized type or for a type whose list was never created. Otherwise
     * it relies on List.contains, which compares with equals, so a listener class that overrides
     * equals can match a different instance.
     */
    public static boolean hasListener(String type, DataListener listener) {
        boolean contains = false;

        if ("customer".equals(type)) {

            if (customerListeners != null) {
                contains = customerListeners.contains(listener);
            }

        } else if ("icon_media".equals(type)) {

            if (mediaIconListeners != null) {
                contains = mediaIconListeners.contains(listener);
            }

        } else if ("icon_company".equals(type)) {

            if (companyIconListeners != null) {
                contains = companyIconListeners.contains(listener);
            }

        } else if ("theme".equals(type)) {

            if (themeListeners != null) {
                contains = themeListeners.contains(listener);
            }

        } else if ("icon_product_schema".equals(type)) {

            if (productSchemaListeners != null) {
                contains = productSchemaListeners.contains(listener);
            }

        } else if ("icon_properties".equals(type)) {

            if (propertiesIconListeners != null) {
                contains = propertiesIconListeners.contains(listener);
            }

        } else if ("user".equals(type)) {

            if (userListeners != null) {
                contains = userListeners.contains(listener);
            }
        } else if ("customer2user".equals(type)) {

            if (customer2userListeners != null) {
                contains = customer2userListeners.contains(listener);
            }
        } else if ("company2customer".equals(type)) {

            if (company2customerListeners != null) {
                contains = company2customerListeners.contains(listener);
            }
        }  else if ("searchrecord".equals(type)) {

            if (searchRecordListeners != null) {
                contains = searchRecordListeners.contains(listener);
            }
        } else if ("message".equals(type)) {

            if (messageListeners != null) {
                contains = messageListeners.contains(listener);
            }
        } else if ("friend".equals(type)) {

            if (friendListeners != null) {
                contains = friendListeners.contains(listener);
            }
        }

        return contains;
    }

    /**
     * List.remove(Object) drops only the first equal entry. After adding L twice under "user", one
     * call leaves one copy and hasListener("user", L) stays true. Removing the last entry leaves
     * an empty list rather than null. Unrecognized types, never-created lists and absent listeners
     * are all silently ignored.
     */
    public static void removeListener(String type, DataListener listener) {

        if ("customer".equals(type)) {

            if (customerListeners != null) {
                customerListeners.remove(listener);
            }

        } else if ("icon_media".equals(type)) {

            if (mediaIconListeners != null) {
                mediaIconListeners.remove(listener);
            }

        } else if ("icon_company".equals(type)) {

            if (companyIconListeners != null) {
                companyIconListeners.remove(listener);
            }

        } else if ("theme".equals(type)) {

            if (themeListeners != null) {
                themeListeners.remove(listener);
            }

        } else if ("icon_product_schema".equals(type)) {

            if (productSchemaListeners != null) {
                productSchemaListeners.remove(listener);
            }

        } else if ("icon_properties".equals(type)) {

            if (propertiesIconListeners != null) {
                propertiesIconListeners.remove(listener);
            }

        } else if ("user".equals(type)) {

            if (userListeners != null) {
                userListeners.remove(listener);
            }
        } else if ("customer2user".equals(type)) {

            if (customer2userListeners != null) {
                customer2userListeners.remove(listener);
            }
        } else if ("company2customer".equals(type)) {

            if (company2customerListeners != null) {
                company2customerListeners.remove(listener);
            }
        } else if ("searchrecord".equals(type)) {

            if (searchRecordListeners != null) {
                searchRecordListeners.remove(listener);
            }
        } else if ("message".equals(type)) {

            if (messageListeners != null) {
                messageListeners.remove(listener);
            }
        } else if ("friend".equals(type)) {

            if (friendListeners != null) {
                friendListeners.remove(listener);
            }
        }
    }

    /**
     * Calls onChanged synchronously on the caller's thread, in the order the listeners were added.
     * The type is passed through unchanged, so a listener shared by several types can tell which
     * one fired. The loops use the ArrayList iterator. If a listener adds or removes a listener of
     * the same type from inside onChanged, the loop can throw ConcurrentModificationException;
     * changes to other types' lists do not affect it.
     */
    public static void notifyListeners(String type) {

        if ("customer".equals(type)) {

            // An empty list and a never-created list both result in no calls.
            if (customerListeners != null && customerListeners.size() != 0) {
                for (DataListener listener : customerListeners) {
                    // An exception thrown by onChanged propagates out of notifyListeners, and the
                    // remaining listeners of that type are not called.
                    listener.onChanged(type);
                }
            }

        } else if ("customer2user".equals(type)) {

            if (customer2userListeners != null && customer2userListeners.size() != 0) {
                for (DataListener listener : customer2userListeners) {
                    listener.onChanged(type);
                }
            }

        } else if ("icon_media".equals(type)) {

            if (mediaIconListeners != null && mediaIconListeners.size() != 0) {
                for (DataListener listener : mediaIconListeners) {
                    listener.onChanged(type);
                }
            }

        } else if ("icon_company".equals(type)) {

            if (companyIconListeners != null && companyIconListeners.size() != 0) {
                for (DataListener listener : companyIconListeners) {
                    listener.onChanged(type);
                }
            }

        } else if ("theme".equals(type)) {

            if (themeListeners != null && themeListeners.size() != 0) {
                for (DataListener listener : themeListeners) {
                    listener.onChanged(type);
                }
            }

        } else if ("icon_product_schema".equals(type)) {

            if (productSchemaListeners != null && productSchemaListeners.size() != 0) {
                for (DataListener listener : productSchemaListeners) {
                    listener.onChanged(type);
                }
            }

        } else if ("icon_properties".equals(type)) {

            if (propertiesIconListeners != null && propertiesIconListeners.size() != 0) {
                for (DataListener listener : propertiesIconListeners) {
                    listener.onChanged(type);
                }
            }

        } else if ("user".equals(type)) {

            if (userListeners != null && userListeners.size() != 0) {
                for (DataListener listener : userListeners) {
                    listener.onChanged(type);
                }
            }
        } else if ("company2customer".equals(type)) {

            if (company2customerListeners != null && company2customerListeners.size() != 0) {
                for (DataListener listener : company2customerListeners) {
                    listener.onChanged(type);
                }
            }
        } else if ("searchrecord".equals(type)) {

            if (searchRecordListeners != null && searchRecordListeners.size() != 0) {
                for (DataListener listener : searchRecordListeners) {
                    listener.onChanged(type);
                }
            }
        } else if ("message".equals(type)) {

            if (messageListeners != null && messageListeners.size() != 0) {
                for (DataListener listener : messageListeners) {
                    listener.onChanged(type);
                }
            }
        } else if ("friend".equals(type)) {

            if (friendListeners != null && friendListeners.size() != 0) {
                for (DataListener listener : friendListeners) {
                    listener.onChanged(type);
                }
            }
        }
    }

    /**
     * These static lists last as long as the class and hold strong references. A registered
     * listener therefore stays reachable until removeListener has been called for every type it
     * was added under. Nothing in this class synchronizes access to the lists.
     */
    private static List<DataListener> customerListeners;
    private static List<DataListener> customer2userListeners;
    private static List<DataListener> friendListeners;
    private static List<DataListener> messageListeners;
    private static List<DataListener> company2customerListeners;
    private static List<DataListener> userListeners;
    /**
     * "icon_media" maps to this list. "icon_company", "theme", "icon_product_schema" and
     * "icon_properties" map to the next four fields in that order, and "searchrecord" maps to the
     * last one.
     */
    private static List<DataListener> mediaIconListeners;
    private static List<DataListener> companyIconListeners;
    private static List<DataListener> themeListeners;
    private static List<DataListener> productSchemaListeners;
    private static List<DataListener> propertiesIconListeners;
    private static List<DataListener> searchRecordListeners;
}
