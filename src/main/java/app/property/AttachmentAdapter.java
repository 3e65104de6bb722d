/*
 * Backs the list of picked photos, held as name/value pairs, and turns each pair into a row with a
 * Glide-loaded image and a caption. Row taps and remove taps go out to the listener by position.
 * The listener's owner then calls removeAttachment or reads getAttachments, and each change to the
 * list calls notifyDataSetChanged so that the rows rebind.
 */
package app.property;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The picked photos of a home update: each row shows the image (the pair's name, a Uri) and its
 * caption (the pair's value). A tap on the row opens it, the remove button removes it.
 */
public class AttachmentAdapter extends BaseAdapter {

    public interface AttachmentAdapterListener {
        void onAttachmentOpen(int position);
        void onAttachmentRemove(int position);
    }

    private final ListView listView;
    private final AttachmentAdapterListener listener;
    /**
     * Never null, because setAttachments swaps a null list for an empty one, so getCount and
     * getView need no null check.
     */
    private ArrayList<NameValuePair> attachments = new ArrayList<NameValuePair>();

    public AttachmentAdapter(ListView listView, AttachmentAdapterListener listener) {
        this.listView = listView;
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's edits show only after the
     * adapter is notified.
     */
    public ArrayList<NameValuePair> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<NameValuePair> attachments) {
        this.attachments = attachments != null ? attachments : new ArrayList<NameValuePair>();
        notifyDataSetChanged();
    }

    /**
     * A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException; the rows after it
     * shift down by one and rebind.
     */
    public void removeAttachment(int position) {
        attachments.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public NameValuePair getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal the same id names a different photo.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(listView.getContext()).inflate(R.layout.item_attachment, parent, false);
        NameValuePair attachment = attachments.get(position);
        Glide.with(listView.getContext()).load(Uri.parse(attachment.getName())).into((ImageView) view.findViewById(R.id.image));
        ((TextView) view.findViewById(R.id.caption)).setText(attachment.getValue());
        // Both listeners are set again on every bind, so a recycled row never reports the position
        // it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentOpen(position);
            }
        });
        view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentRemove(position);
            }
        });
        return view;
    }
}
