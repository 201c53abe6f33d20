/*
 * Shows one image in a zoomable view, either the image of an event node or a standalone image
 * node, and reloads it when a node-modified broadcast names the node being shown. The static
 * starters put the ids and an optional title into intent extras. onCreate reads those extras and
 * lets saved state overwrite them, requires an image id, sets the window title and loads the
 * image. The receiver registered in onCreate is unregistered in onDestroy. Loading looks the node
 * up in the application's file store and hands it to the application's image loading together with
 * the view.
 */
package com.renrolio.android.Lookoo.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;
import com.renrolio.android.lib.image.TouchImageView;

import unnamed.EventItem;
import unnamed.ImageItem;
import unnamed.MessageType;
import unnamed.NodeFiler;

public class ActivityImageZoom extends Activity {

    /**
     * Created with the activity, so the instance registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final ZoomNodeReceiver receiver = new ZoomNodeReceiver();
    private TouchImageView imageView = null;
    /**
     * Stays null when the activity is started through startForImage, and then the image node is
     * loaded directly.
     */
    private String eventNodeId = null;
    private String imageNodeId = null;
    private String title = null;

    /**
     * The event's token becomes the event node id and its image id becomes the image node id.
     * Returns the request code 2825 so the caller can match the result in onActivityResult.
     */
    public static int startForEvent(final Activity activity, final EventItem eventitem, final String title) {
        Intent intent = new Intent(activity, ActivityImageZoom.class);
        intent.putExtra("ParamEventNode267216", eventitem.getToken());
        intent.putExtra("ParamImageNode727686", eventitem.getImageId());
        if (title != null)
            intent.putExtra("ParamTitle457347", title);
        activity.startActivityForResult(intent, 2825);
        return 2825;
    }

    /**
     * Only the image id and the optional title are sent, so eventNodeId stays null and loadImage
     * takes the image branch. The request code is the same one startForEvent returns.
     */
    public static int startForImage(final Activity activity, final String imageNode, final String title) {
        Intent intent = new Intent(activity, ActivityImageZoom.class);
        intent.putExtra("ParamImageNode727686", imageNode);
        if (title != null)
            intent.putExtra("ParamTitle457347", title);
        activity.startActivityForResult(intent, 2825);
        return 2825;
    }

    /**
     * A non-null event id takes priority, and imageNodeId is then unused here. Any exception from
     * the lookup, the cast or the load is logged and leaves the view unchanged.
     */
    private void loadImage(final String eventNodeId, final String imageNodeId) {
        LookooApplication application = (LookooApplication) getApplication();
        NodeFiler db = application.getFileStore();
        try {
            if (eventNodeId != null) {
                EventItem eventitem = (EventItem) db.loadNode(eventNodeId, MessageType.Event);
                // Both branches build the key from the node's text plus "|Z" and pass 1280 as the
                // size.
                application.loadEventImage(eventitem.getText() + "|Z", eventitem, imageView, 1280);
            } else {
                ImageItem imageitem = (ImageItem) db.loadNode(imageNodeId, MessageType.Image);
                application.loadImage(imageitem.getText() + "|Z", imageitem, imageView, 1280);
            }
        } catch (Exception ex) {
            application.getLogger().error("Unable to load image node '" + imageNodeId + "': " + ex);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_imagezoom);
        imageView = (TouchImageView) findViewById(R.id.activity_imagezoom_image);
        if (this.getIntent() != null) {
            this.eventNodeId = this.getIntent().getStringExtra("ParamEventNode267216");
            this.imageNodeId = this.getIntent().getStringExtra("ParamImageNode727686");
            this.title = this.getIntent().getStringExtra("ParamTitle457347");
        }
        // Read after the intent so that a recreated activity keeps the ids it saved.
        // onSaveInstanceState skips null fields, so a key missing from the bundle reads back as
        // null.
        if (savedInstanceState != null) {
            this.eventNodeId = savedInstanceState.getString("ParamEventNode267216");
            this.imageNodeId = savedInstanceState.getString("ParamImageNode727686");
            this.title = savedInstanceState.getString("ParamTitle457347");
        }
        // Only the image id is required. startForEvent fills it from the event's image id, so an
        // event without one ends here.
        if (this.imageNodeId == null) {
            throw new IllegalArgumentException("No imagenode given.");
        }
        String prefix = getResources().getString(R.string.activity_imagezoom_title);
        // For example, a prefix "Zoom" and the title "Beach" give "Zoom · Beach", while a null or
        // empty title gives just "Zoom".
        if ((this.title == null) || (this.title.length() == 0))
            this.setTitle(prefix);
        else
            this.setTitle(prefix + " \u00b7 " + this.title);
        this.loadImage(this.eventNodeId, this.imageNodeId);
        // Registered after the first load, so only changes broadcast from here on trigger a
        // reload.
        IntentFilter filter = new IntentFilter(NodeModifiedIntent.ACTION);
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.eventNodeId != null) outState.putString("ParamEventNode267216", this.eventNodeId);
        if (this.imageNodeId != null) outState.putString("ParamImageNode727686", this.imageNodeId);
        if (this.title != null) outState.putString("ParamTitle457347", this.title);
    }

    /**
     * Reloads when the changed node id equals the event id or, failing that, the image id. Both
     * branches call loadImage with both ids, so the event is still preferred.
     */
    class ZoomNodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((ActivityImageZoom.this.eventNodeId != null)
                    && (intent.getAction().equals(NodeModifiedIntent.ACTION))
                    && (ActivityImageZoom.this.eventNodeId.equals(NodeModifiedIntent.getNodeId(intent)))) {
                ActivityImageZoom.this.loadImage(ActivityImageZoom.this.eventNodeId, ActivityImageZoom.this.imageNodeId);
            } else if ((ActivityImageZoom.this.imageNodeId != null) && (intent.getAction().equals(NodeModifiedIntent.ACTION))
                    && (ActivityImageZoom.this.imageNodeId.equals(NodeModifiedIntent.getNodeId(intent)))) {
                ActivityImageZoom.this.loadImage(ActivityImageZoom.this.eventNodeId, ActivityImageZoom.this.imageNodeId);
            }
        }
    }
}
