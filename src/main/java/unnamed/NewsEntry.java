/*
 * A drawer row for news that always opens a NewsProvider page. It is enabled only while a news
 * config is set, and it never shows a subtitle.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

public class NewsEntry extends DrawerEntry {

    /**
     * Stays null until setNewsConfig is called; while it is null the row is disabled.
     */
    private NewsConfigItem newsConfig = null;

    public NewsEntry(LookooApplication application, int iconResId, CharSequence title) {
        super(application, iconResId, title, new NewsProvider());
        updateTitle();
    }

    private void updateTitle() {
        // Only clears the subtitle, so news rows show no counts.
        setSubtitle(null);
        if (newsConfig == null) {
        }
    }

    public NewsConfigItem getNewsConfig() {
        return newsConfig;
    }

    public void setNewsConfig(NewsConfigItem newsConfig) {
        this.newsConfig = newsConfig;
        updateTitle();
    }

    @Override
    public boolean updateChildren(String key, MessageType type, NodeFiler.NodeLocation nodeLocation) {
        boolean changed = super.updateChildren(key, type, nodeLocation);

        // The config is reloaded only when one is already set and the key is its id.
        if (type == MessageType.NewsConfig && newsConfig != null && key.equals(newsConfig.getId())) {
            // If the lookup returns null, the row becomes disabled and later notices no longer
            // match.
            newsConfig = (NewsConfigItem) application.getNode(key, MessageType.NewsConfig);
            updateTitle();
            changed = true;
        }

        return changed;
    }

    @Override
    public boolean isEnabled() {
        return newsConfig != null;
    }
}
