/*
 * Binds a card view's title, image and previous and next buttons, sending button clicks with the
 * bound position to a CardActionListener.
 */
package app.property;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class SuburbCardHolder {

    private TextView titleText;
    private ImageView primaryImage;
    private ImageView previousButton;
    private ImageView nextButton;
    private Context context;
    CardActionListener listener;

    public SuburbCardHolder(View rootView, CardActionListener listener) {
        context = rootView.getContext();
        this.listener = listener;
        titleText = (TextView) rootView.findViewById(R.id.suburb_title);
        primaryImage = (ImageView) rootView.findViewById(R.id.market_image);
        previousButton = (ImageView) rootView.findViewById(R.id.card_previous);
        nextButton = (ImageView) rootView.findViewById(R.id.card_next);
        // Tagging the root view with this holder lets code holding the view fetch it back through
        // getTag.
        rootView.setTag(this);
    }

    /**
     * The item's value becomes the title and its name is what Glide loads, center-cropped, into
     * the image. Each bind installs new click listeners, so a reused view reports its latest
     * position.
     */
    public void bind(NameValuePair item, int position) {
        titleText.setText(item.getValue());
        Glide.with(context).load(item.getName()).centerCrop().into(primaryImage);
        nextButton.setOnClickListener(new NextClickListener(this, position));
        previousButton.setOnClickListener(new PreviousClickListener(this, position));
    }

    public interface CardActionListener {
        void onPrevious(int position);
        void onNext(int position);
    }
}
