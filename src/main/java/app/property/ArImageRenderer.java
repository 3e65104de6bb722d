/*
 * Renders badge labels into OpenGL textures through a two-thread pipeline. getBadgeIcon derives a
 * texture id from a badge's selection, type and count and, until that texture exists, queues a
 * task and returns a drawable resource id. processQueue, on the GL thread, posts one queued task
 * to a background thread, where prepareLabel draws an inflated icon-and-label view into a bitmap.
 * It also uploads one finished bitmap as a GL texture. The id lists and texture map shared by
 * these steps decide whether a badge is queued, waiting or ready.
 */
package app.property;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import app.property.BadgeClusterer.Badge;

public class ArImageRenderer {

  /**
   * One loading thread, started in the static block, is shared by every renderer; each instance
   * posts label rendering to it through its own handler.
   */
  private static final HandlerThread loadingThread = new HandlerThread(
      "ar_view_image_loading");

  static {
    loadingThread.start();
  }

  private final float multiWordTextSize;
  private final float singleWordTextSize;
  private final int imageSize;

  private final GL10 gl;
  private final Context context;

  private final View overlayView;
  private final ImageView iconView;
  private final TextView labelView;

  /**
   * Tasks wait in pendingTasks until processQueue hands them to the loading thread, then sit in
   * readyTasks with a bitmap until processQueue uploads them; both are stacks, so the newest task
   * is taken first.
   */
  private final Stack<ImageTask> pendingTasks;
  private final Stack<ImageTask> readyTasks;
  /**
   * textureIds lists badge ids whose texture is uploaded and pendingIds those queued or rendering,
   * which keeps getBadgeIcon from queuing a badge twice; textureNames maps a badge id to its GL
   * texture name.
   */
  private final ArrayList<Integer> textureIds;
  private final ArrayList<Integer> pendingIds;
  private final HashMap<Integer, Integer> textureNames = new HashMap<Integer, Integer>();
  private final Handler handler;

  public ArImageRenderer(Context context, GL10 gl) {
    this.context = context;
    this.gl = gl;

    Resources resources = this.context.getResources();
    this.multiWordTextSize = resources
        .getDimensionPixelSize(R.dimen.ar_view_text_size_multi_word);
    this.singleWordTextSize = resources
        .getDimensionPixelSize(R.dimen.ar_view_text_size);
    this.imageSize = resources
        .getDimensionPixelSize(R.dimen.ar_view_image_size);

    // One overlay view is inflated and reused for every label, so label rendering must not
    // overlap; the single loading thread runs the renders one after another.
    this.overlayView = LayoutInflater.from(this.context).inflate(
        R.layout.ar_icon_layout, null);

    this.iconView = (ImageView) overlayView.findViewById(R.id.icon);
    this.labelView = (TextView) overlayView.findViewById(R.id.label);

    this.pendingTasks = new Stack<ImageTask>();
    this.readyTasks = new Stack<ImageTask>();

    this.textureIds = new ArrayList<Integer>();
    this.pendingIds = new ArrayList<Integer>();

    this.handler = new Handler(loadingThread.getLooper());
  }

  /**
   * Runs GL calls, so it belongs on the GL thread. Uploading an id that already has a texture
   * frees the old GL name first, so each id holds at most one texture.
   */
  private void uploadTexture(int textureId, Bitmap bitmap) {
    if (textureIds.contains(textureId)) {
      // remove the old texture before building the new one
      gl.glDeleteTextures(1, new int[] { textureNames.get(textureId) }, 0);
      textureIds.remove(Integer.valueOf(textureId));
    }

    // GL names the texture; the badge's id maps to that name.
    int[] name = new int[1];
    gl.glGenTextures(1, name, 0);
    textureNames.put(textureId, name[0]);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
    // Linear filtering keeps the label smooth when scaled, and edge clamping stops its border from
    // wrapping around.
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
        GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
        GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
        GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
        GL10.GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

    // Moving the id from pending to uploaded makes getBadgeIcon return the GL name from its next
    // call on.
    textureIds.add(textureId);
    pendingIds.remove(Integer.valueOf(textureId));
  }

  /**
   * Should be called on the OpenGL thread.
   */
  public void processQueue() {
    try {
      final ImageTask task = pendingTasks.pop();
      handler.post(new Runnable() {
        @Override
        public void run() {
          prepareLabel(task);
        }
      });
    } catch (EmptyStackException e) {
      // nothing waiting to be rendered
    }

    try {
      ImageTask task = readyTasks.pop();
      uploadTexture(task.textureId, task.bitmap);
      // texImage2D has already copied the pixels into GL, so the bitmap can be freed.
      task.recycle();
    } catch (EmptyStackException e) {
      // nothing waiting to be uploaded
    }
  }

  /**
   * Should be called on the image loading thread.
   */
  private void prepareLabel(ImageTask task) {
    // set text size based on whether the label has more than one word
    if (task.text.contains(" ")) {
      // A label containing a space gets the multi-word size and is then split at each whitespace
      // run, so "A B" renders as "A" over "B"; a count such as "3" uses the single-word size.
      labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, multiWordTextSize);
    } else {
      labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, singleWordTextSize);
    }

    // render the label
    task.bitmap = renderLabel(task, task.text.replaceAll("\\s+", "\n"));
    // The finished task waits here for the GL thread to upload it on a later processQueue call.
    readyTasks.push(task);
  }

  /**
   * Sets the icon, selection state and text on the shared overlay, measures and lays it out at
   * exactly imageSize square, and returns a bitmap built from its drawing cache; the finally block
   * turns the cache off even if drawing fails.
   */
  public Bitmap renderLabel(ImageTask task, String text) {
    try {
      overlayView.setDrawingCacheEnabled(true);
      iconView.setImageResource(task.iconRes);
      iconView.setSelected(task.selected);
      labelView.setText(text);
      overlayView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
      int spec = View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY);
      overlayView.measure(spec, spec);
      overlayView.layout(0, 0, imageSize, imageSize);
      overlayView.buildDrawingCache();
      return Bitmap.createBitmap(overlayView.getDrawingCache());
    } finally {
      overlayView.setDrawingCacheEnabled(false);
    }
  }

  /**
   * A badge is identified by selection, type and count: false, type 2 and count 1 give the key
   * "false-2-1", and the negated hash of that key is the texture id, so badges that match on all
   * three share one texture.
   */
  public int getBadgeIcon(Badge badge) {
    String key = String.format(Locale.ENGLISH, "%1s-%2$d-%3$d",
        badge.isSelected(), badge.getType(), badge.getCount());

    int textureId = key.hashCode() * -1;
    // Returns the texture's GL name once uploaded. Until then it returns the drawable resource id.
    if (textureIds.contains(textureId)) {
      return textureNames.get(textureId);
    }

    // Types 1, 2 and 4 pick their own label and drawable; any other type keeps the default
    // property drawable and an empty label.
    int iconResId = R.drawable.badge_property;
    String label = "";

    switch (badge.getType()) {
    case 1:
      label = context.getString(R.string.label_on_sale);
      iconResId = R.drawable.badge_for_sale;
      break;

    case 2:
      label = context.getString(R.string.label_sold);
      iconResId = R.drawable.badge_sold;
      break;

    case 4:
      label = context.getString(R.string.label_open_home);
      iconResId = R.drawable.badge_open_home;
      break;
    }

    if (!pendingIds.contains(textureId)) {
      ImageTask task;

      // A cluster of more than one badge shows its count as the label instead of the type's text.
      if (badge.getCount() > 1) {
        task = new ImageTask(textureId, iconResId,
            String.valueOf(badge.getCount()), badge.isSelected());
      } else {
        task = new ImageTask(textureId, iconResId, label, badge.isSelected());
      }

      pendingIds.add(Integer.valueOf(textureId));
      pendingTasks.push(task);
    }

    return iconResId;
  }

  /**
   * Carries one badge's inputs to the loading thread and its rendered bitmap back to the GL
   * thread.
   */
  class ImageTask {
    private final int iconRes;
    private final String text;
    private boolean selected;
    private Bitmap bitmap;
    private int textureId;

    private ImageTask(int textureId, int iconRes, String text, boolean selected) {
      this.textureId = textureId;
      this.iconRes = iconRes;
      this.text = text;
      this.selected = selected;
    }

    public void recycle() {
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
  }
}
