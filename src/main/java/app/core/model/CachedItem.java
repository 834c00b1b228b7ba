package app.core.model;

/** Item type of AdLoaderActivity.cachedItems; nothing reads a member of it. */
public class CachedItem {
}
