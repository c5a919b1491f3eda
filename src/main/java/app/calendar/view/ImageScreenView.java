/*
 * Shows a question's list of image items, each a label plus an optional decoded image placed
 * above, beside or below it, inside one vertical container. The constructor adds the header and
 * question text, sums all image bytes and, above the limit, reports an error and turns off
 * decoding, then calls insertItem for each item. Four lists (item layouts, labels, image views,
 * bitmap holders) are kept index-aligned, and insertItem, removeItem and updateItemView each
 * change or read the same index in all of them and in the container's children. Clicking an image
 * opens its raw bytes full size, using the view id as the item index.
 */
package app.calendar.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.listener.FlashListener;
import app.camera3.ClientProxy;
import app.error.CodedException;
import app.layout.style.Orientation;
import app.model.element.BlockElement;
import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;
import app.ui.form.group.DismissListener;
import app.ui.input.DisplayUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.spacer.SpacerView;
import app.ui.widget.WidgetDimens;
import app.util.bitmap.BitmapHolder;
import app.util.bitmap.BitmapResult;
import app.util.bitmap.BitmapUtil;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.core.event.view.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.wire.survey.ScreenGroup;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.List;

public class ImageScreenView extends ScrollingScreenView
        implements RowListener, ItemClickListener,
        ActionButtonListener, ScreenEventListener, FlashListener,
        View.OnClickListener {


    /**
     * Same object as the screen passed to the constructor, cast to its block element form; every
     * per-item query reads from it.
     */
    public final BlockElement model;
    /**
     * Supplies the width that caps decoded image width; applyLayout only replaces it, so a new
     * width affects only images decoded afterwards by insertItem or updateItemView.
     */
    public Size2 screenState;
    /**
     * One entry per item at the item's model index, sharing that index with labelViews, imageViews
     * and bitmapHolders.
     */
    public List<View> itemLayouts;
    /**
     * For a placeholder item this holds a detached TextView so the indexes stay aligned.
     */
    public List<View> labelViews;
    /**
     * For a placeholder item this holds the spacer layout itself, so entries are not always
     * ImageViews and removeItem checks the type before clearing.
     */
    public List<View> imageViews;
    public ViewGroup imageContainer;
    /**
     * Cleared by the constructor when the total image size is over the limit; insertItem then
     * skips decoding and drops every image view.
     */
    public boolean imagesLoaded = true;
    /**
     * Exactly one holder per item, empty for placeholders and for failed or skipped images, so
     * index i matches the other lists; release recycles them all.
     */
    public final List<BitmapHolder> bitmapHolders = new ArrayList<>();
    /**
     * Either this view or the SynevelScreenContent child of the inflated layout, depending on
     * hasSpecialLayout.
     */
    public ViewGroup contentGroup;
    {
        itemLayouts = new ArrayList<>();
        labelViews = new ArrayList<>();
        imageViews = new ArrayList<>();
    }

    // image positions: 2 = top, 3 = left, 4 = right, anything else = bottom
    public ImageScreenView(View parent, ScreenGroup screen, boolean showElementBounds,
                           SynevelScreen callbacks,
                           DismissListener dismissListener, StartupDelegate back, Size2 screenState) {
        super(parent, screen, showElementBounds, callbacks, dismissListener, back, false);

        this.model = (BlockElement) screen;
        this.screenState = screenState;
        if (hasSpecialLayout) {
            contentGroup = this;
            addHeaderBar(model, this);
        } else {
            createHeaderBar(model);
            View groupLayout = ViewFactory.inflateScreenLayout(model);
            addView(groupLayout);
            contentGroup = (ViewGroup) groupLayout.findViewById(R.id.SynevelScreenContent);
        }
        final int itemCount = model.getItemCount();


        // Show error message when images size total bytes is more than 25MB
        int imgByteTotal = 0;
        // sum the total bytes size of images
        for (int x = 0; x < model.getItemCount(); x++) {
            // Items without image bytes are skipped, so they add nothing to the total.
            if(model.getImageBytes(x) == null) continue;
            imgByteTotal += model.getImageBytes(x).length;
        }
        //check if the total byte size is above 25MB
        if (imgByteTotal > 26214400) {
            imagesLoaded = false;
            CodedException ce = new CodedException((short) 291, "Max. data size limit of " + 26214400 + " bytes for all images per question is exceeded", null, (byte) 2);
            appCallbacks.reportException(ce);
        }


        String questionText = model.getQuestionText();
        addQuestionText(questionText, contentGroup);


        // All item layouts go into this one vertical container, so its child at index i is item i,
        // which updateItemView and removeItem rely on.
        imageContainer = new LinearLayout(getContext());
        ((LinearLayout) imageContainer).setOrientation(LinearLayout.VERTICAL);
        contentGroup.addView(imageContainer);

        // render all items
        for (int i = 0; i < itemCount; i++) {
            // Inserting at i for i = 0, 1, ... appends in order, so list and child indexes match
            // the model's item indexes.
            insertItem(i, true);
        }


        focusIndex = model.getFocusIndex();
        setContentDescription("ImageScreenView");
    }


    @Override
    public void applyLayout(Size2 screenState) {
        this.screenState = screenState;
    }


    @Override
    public View findItemView(int position) {
        // The lookup is by model index, which holds only while the lists stay aligned with the
        // model.
        return itemLayouts.get(position);
    }


    @Override
    public int getItemOffset(View thisItemView) throws Exception {
        // Item layouts sit inside imageContainer, so the container's top plus the item's top gives
        // the item's offset in the content group; for example, a container at 120 and an item at
        // 300 give 420.
        return ((View) thisItemView.getParent()).getTop() + thisItemView.getTop();
    }

    // Decodes the item's image, using half the screen width for left/right images;
    // reports decoding failures and returns null for them.
    public final Bitmap loadBitmap(int index) {
        int maxWidth = screenState.width;
        byte imgPosition = model.getLayoutPosition(index);

        // Left (3) and right (4) images share the row with text, so they get half the width; for
        // example, a width of 1080 gives a 540 cap, while top and bottom images keep 1080.
        if (imgPosition == 3 ||
                imgPosition == 4) {

            maxWidth = screenState.width / 2;
        }
        BitmapResult bitmapResult = BitmapUtil.decodeBytesSampled(model.getImageBytes(index), 2, maxWidth);
        int status = bitmapResult.status;
        Bitmap bmp;
        // Only status 0 yields a bitmap. Every other status returns null, after reporting a size
        // error for 1 and 2, showing a memory error dialog for 6, doing nothing for 4 and
        // reporting corrupt data for any other value.
        switch (status) {
            case 0:
                bmp = bitmapResult.bitmap;
                break;

            case 1:
            case 2:
                CodedException ce = new CodedException(
                        (short) 291, "The image provided exceeds the data size of 5242880 bytes or the dimension limit of 16058880 pixels per image",
                        null, (byte) 2);
                appCallbacks.reportException(ce);
                bmp = null;
                break;

            case 6:
                ClientProxy.showMemoryError("Image data too large", ClientProxy.getInstance().activity);
                bmp = null;
                break;

            case 4:
                bmp = null;
                break;

            default:
                CodedException ce2 = new CodedException((short) 291, "The provided image data was corrupt and could not be loaded", null, (byte) 2);
                appCallbacks.reportException(ce2);
                bmp = null;

        }
        return bmp;
    }

    /**
     * Numbers the views 0, 1, 2, ... in list order, so after an insert or remove each view's id
     * again equals its current index.
     */
    public void assignIds(List<View> views) {
        int id = 0;
        for (View eachView : views) {
            eachView.setId(id);
            id++;
        }
    }

    @Override
    public void updateItemView(int index) {

        int itemCount = model.getItemCount();
        // The container child at index is the item's layout; placeholders were inserted as
        // SpacerView, so that branch rebinds the spacer instead of text and image.
        View eachBlockLayout = imageContainer.getChildAt(index);
        if (eachBlockLayout instanceof SpacerView) {
            ((SpacerView) eachBlockLayout).bind(model, index);
            ViewStyles.applyMarginsToViews(model.getMargins(index), eachBlockLayout);
            ViewStyles.applyPaddingToViews(model.getPadding(index), eachBlockLayout);

        } else {
            LinearLayout thisItemLayout = (LinearLayout) eachBlockLayout;

            TextView labelView = (TextView) labelViews.get(index);

            Orientation font = model.getOrientation(index);
            byte alignement = model.getAlignment(index);
            String eachLabelText = model.getText(index);
            byte imgPosition = model.getLayoutPosition(index);

            Bitmap eachImg = model.getPreview(index);

            ViewStyles.styleText(labelView, font, alignement, font.color);

            labelView.setText(eachLabelText);

            ImageView eachImageView = (ImageView) imageViews.get(index);
            // Read before the bitmap is cleared; only a view that has no parent is added back,
            // so an image is not inserted twice.
            boolean isShown = eachImageView.getParent() != null;
            eachImageView.setImageBitmap(null);
            // The old bitmap is recycled only after the view stops showing it, and the new holder
            // replaces it at the same index so the list stays aligned.
            BitmapHolder holder = bitmapHolders.get(index);
            holder.recycle();
            eachImg = loadBitmap(index);
            bitmapHolders.set(index, new BitmapHolder(eachImg));
            if (eachImg != null) {
                eachImageView.setImageBitmap(eachImg);
                eachImageView.setVisibility(View.VISIBLE);
                if (!isShown) {
                    // Get type of layout for image and labels
                    switch (imgPosition) {
                        // Top and left images go before the label at position 0; right and bottom
                        // images go after it at position 1.
                        case 2:
                            thisItemLayout.addView(eachImageView, 0);
                            break;

                        case 3:
                            thisItemLayout.addView(eachImageView, 0);
                            break;

                        default:
                            thisItemLayout.addView(eachImageView, 1);
                            break;
                    }
                }
            } else {
                // A failed decode hides and detaches the view; a later successful update adds it
                // back because the view then has no parent.
                eachImageView.setVisibility(View.INVISIBLE);
                thisItemLayout.removeView(eachImageView);
            }
            ViewStyles.applyMarginsToViews(model.getMargins(index), thisItemLayout);
            ViewStyles.applyPaddingToViews(model.getPadding(index), thisItemLayout);
        }
    }

    @Override
    public void assignIds() {
        // Renumbers all three view lists so image ids, which onClick uses as indexes, match the
        // current positions.
        assignIds(itemLayouts);
        assignIds(labelViews);
        assignIds(imageViews);
    }


    @Override
    public void onClick(View view) {
        if (view == null) return;
        // The clicked image's id is used as the item index, set in insertItem and renumbered by
        // assignIds; the full-size image is shown only when that item has bytes.
        int index = view.getId();
        if (model.getImageBytes(index) != null) {
            ClientProxy.getInstance().showFullSizeImage(model.getImageBytes(index), this);
        }
    }

    @Override
    public void release() {
        super.release();
        // Removing the item views and recycling every bitmap is posted to the view's queue rather
        // than done in this call, while the request clear below runs at once.
        post(new Runnable() {
            @Override
            public void run() {
                imageContainer.removeAllViewsInLayout();
                for (BitmapHolder holder : bitmapHolders) {
                    if (holder != null) {
                        holder.recycle();
                    }
                }
            }
        });
        ClientProxy.getInstance().clearRequest(1);
    }



    @Override
    public void removeItem(int index, boolean isEnabled) {
        // For a placeholder the entry is the spacer layout, not an ImageView, so only real image
        // views are cleared.
        if (imageViews.get(index) instanceof ImageView) {
            ((ImageView)imageViews.get(index)).setImageBitmap(null);
        }

        // The holder, the container child and all three lists are removed at the same index,
        // keeping them aligned; ids of later views stay stale until assignIds runs.
        bitmapHolders.get(index).recycle();
        bitmapHolders.remove(index);
        LinearLayout itemLayout = (LinearLayout)itemLayouts.get(index);
        itemLayout.removeAllViews();
        imageContainer.removeViewAt(index);

        itemLayouts.remove(index);
        imageViews.remove(index);
        labelViews.remove(index);
    }

    @Override
    public void insertItem(int index, boolean isEnabled) {

        LinearLayout thisItemLayout;

        // element type 9 is a group placeholder
        if (model.getElementType(index) == 9) {
            // A placeholder still adds an entry to every list: a spare TextView as its label, the
            // spacer itself as its image view and an empty holder.
            thisItemLayout = ViewFactory.createSpacerView(getContext(), model, index);
            labelViews.add(index, new TextView(getContext()));
            imageViews.add(index, thisItemLayout);
            bitmapHolders.add(index, new BitmapHolder(null));
        }else {
            byte imgPosition = model.getLayoutPosition(index);

            Orientation font = model.getOrientation(index);
            byte alignment = model.getAlignment(index);
            String eachLabelText = model.getText(index);

            // Each position has its own layout file that orders text and image; any value other
            // than 2, 3 or 4 uses the bottom layout.
            switch (imgPosition) {

                case 2:
                    thisItemLayout = (LinearLayout) inflater.inflate(R.layout.synevel_image_screen_image_top, null);
                    break;

                case 3:
                    thisItemLayout = (LinearLayout) inflater.inflate(R.layout.synevel_image_screen_image_left, null);
                    break;

                case 4:
                    thisItemLayout = (LinearLayout) inflater.inflate(R.layout.synevel_image_screen_image_right, null);
                    break;

                default:
                    thisItemLayout = (LinearLayout) inflater.inflate(R.layout.synevel_image_screen_image_bottom, null);

            }

            TextView labelView = (TextView) thisItemLayout.findViewById(R.id.ImageItemTextView);
            labelViews.add(index, labelView);

            ViewStyles.styleText(labelView, font, alignment, font.color);

            labelView.setText(eachLabelText);

            ImageView eachImageView = (ImageView) thisItemLayout.findViewById(R.id.ImageItemImageView);
            // The id is the item index so onClick can find the image bytes; assignIds renumbers it
            // after later inserts or removals.
            eachImageView.setId(index);
            eachImageView.setOnClickListener(this);

            eachImageView.setPadding(WidgetDimens.marginSmall, WidgetDimens.marginMedium, WidgetDimens.marginLarge, WidgetDimens.paddingSmall);

            // The view starts invisible and becomes visible only after a bitmap is set.
            eachImageView.setVisibility(View.INVISIBLE);
            imageViews.add(index, eachImageView);
            Bitmap img;
            // Every branch adds exactly one holder at index, whether the image decodes, fails or
            // decoding is off.
            if (imagesLoaded) {
                img = loadBitmap(index);
                if (img != null) {
                    bitmapHolders.add(index, new BitmapHolder(img));
                    eachImageView.setImageBitmap(img);
                    eachImageView.setVisibility(View.VISIBLE);

                    if (imgPosition == 3 || imgPosition == 4) {
                        int screenWidth = screenState.width;
                        int imgWidth = img.getWidth();
                        // A positive diff means the image is narrower than half the screen. For
                        // example, a width of 1080 and a 400 px image give 140, so a 6 dp gap goes
                        // on the side facing the text, while a 540 px image gives 0 and no gap;
                        // the new params are wrap-content and replace those from the layout file.
                        int diff = (screenWidth / 2) - imgWidth;

                        if (diff > 0) {
                            // adding margin to differentiate between TextView & ImageView
                            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            float dp = DisplayUtils.dpToPx(6.0F);
                            int pxInt = (int) dp;

                            switch (imgPosition) {
                                case 3:
                                    margin.setMargins(0, 0, pxInt, 0);
                                    eachImageView.setLayoutParams(margin);
                                    break;

                                case 4:
                                    margin.setMargins(pxInt, 0, 0, 0);
                                    eachImageView.setLayoutParams(margin);
                                    break;
                            }
                        }
                    }
                } else {
                    bitmapHolders.add(index, new BitmapHolder(null));
                    // A missing image is removed from its layout, so the row shows only the label.
                    thisItemLayout.removeView(eachImageView);
                }
            } else {
                bitmapHolders.add(index, new BitmapHolder(null));
                thisItemLayout.removeView(eachImageView);
            }
        }

        // Added to the list and to the container at the same index as the other lists.
        itemLayouts.add(index, thisItemLayout);
        imageContainer.addView(thisItemLayout, index);
        ViewStyles.applyMarginsToViews(model.getMargins(index), thisItemLayout);
        ViewStyles.applyPaddingToViews(model.getPadding(index), thisItemLayout);
    }

    @Override
    public void onResumeScreen() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public Object getEventData() {
        return null;
    }


    @Override
    public void cleanup() {

    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void onFlashToggled(boolean flashState) {
    }

    @Override
    public boolean handleBack(boolean activity) {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void refresh() {
    }
}
