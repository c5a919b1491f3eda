/*
 * Shows a picture with tappable menu items over it, and builds one of three layouts from the form
 * element. In basic mode (layoutMode 0) a blank canvas carries item bitmaps. In mode 1 the source
 * image is fitted into a scroll view. In modes 2 and 3 a scaled preview (overview) can be tapped
 * to pan a ScrollableImageView (detail). The constructor runs refreshSource and then buildLayout,
 * and onRefresh, applyLayout and configuration changes run them again, clearing menuOptions and
 * dummyViews first. Transparent touch-target views sit at the item positions and forward taps as
 * synthetic MotionEvents to whichever menu view is active, and every extra bitmap is collected in
 * holders and recycled when release runs.
 */
package app.calendar.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.ClientProxy;
import app.screen.base.BaseScreen;
import app.wire.survey.ScreenGroup;
import app.wire.survey.AnswerResponse;
import app.synevel.screen.SynevelScreen;
import app.ui.form.group.DismissListener;
import app.session.engine.StartupDelegate;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.model.element.FormElement;
import app.ui.widget.WidgetDimens;
import app.ui.headerbar.SwitchViewBarView;
import app.ui.headerbar.HeaderBarMarker;
import app.ui.headerbar.SwitchViewListener;
import app.layout.style.Orientation;
import app.util.bitmap.BitmapHolder;
import app.util.bitmap.BitmapUtil;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import ui.imagemenu.MenuOption;
import ui.imagemenu.ScrollableImageView;
import ui.imagemenu.OptionListener;
import ui.imagemenu.XYPositionComparator;
import ui.imagemenu.YPositionComparator;

/**
 * The screen is its own option, touch, switch-view and scroll listener, and it passes itself as
 * `this` to the ScrollableImageView and BasicImageMenuView it creates.
 */
public class ImageMenuView extends BaseScreen
    implements BarcodeInputListener, ActionButtonListener, ScreenEventListener,
        OptionListener, HeaderBarMarker, View.OnTouchListener,
        SwitchViewListener, ScrollableImageView.ScrollListener {

    public final String logTag = ImageMenuView.class.getSimpleName();
    /**
     * layoutMode is -1 until buildLayout runs. After that it is 0 for a generated menu bitmap, 1
     * for the source shown in a scroll view, 2 for the overview preview and 3 for the detail view.
     */
    private static final int OVERVIEW_MODE = 2;
    private static final int DETAIL_MODE = 3;
    public int layoutMode = -1;

    public final FormElement element;

    /**
     * Filled by buildMenuBitmap or buildMenuOptions and cleared before each rebuild so entries
     * never pile up. Touch-target ids follow this list's order.
     */
    public final ArrayList<MenuOption> menuOptions = new ArrayList<MenuOption>();

    public boolean showCaption;
    /**
     * -1 means no item is selected. The build methods set it from the element's selection state
     * and the option callbacks set it from the tapped option. applyCaption does nothing while it
     * is -1.
     */
    public int selectedIndex = -1;
    public final boolean withSelection;

    /**
     * Bitmaps recycled together in release.
     */
    public final List<BitmapHolder> holders = new ArrayList<BitmapHolder>();
    /**
     * Holds either the element's source image or, in mode 0, the generated menu bitmap that
     * buildLayout and onRefresh assign here.
     */
    public Bitmap sourceBitmap;
    /**
     * Byte count of sourceBitmap, which refreshSource uses to detect a changed image. -1 means it
     * has not been measured yet, or the source has gone.
     */
    public int sourceSize = -1;
    /**
     * Ratio of displayed width to source width, set in the scroll-view branch of buildLayout and
     * applied to every item bitmap in buildMenuOptions. For example, a 1600-pixel source on an
     * 800-pixel screen gives 0.5.
     */
    public double scale = 1.0;

    /**
     * Set by release so that onConfigurationChanged stops rebuilding once teardown has begun.
     */
    public boolean destroyed;

    public TextView captionView;
    public ImageView previewView;

    public ui.imagemenu.BasicImageMenuView menuView;
    public ScrollableImageView detailView;
    public LinearLayout scrollLayout;
    public RelativeLayout basicLayout;

    public Size2 screenSize;

    /**
     * Placeholders for items without a bitmap. Their size also sets the cell size in
     * buildMenuBitmap and the limit used by isOversized.
     */
    public final Bitmap emptyBitmap;
    public final Bitmap emptyThumbnail;

    public SwitchViewBarView switchBar;
    public ViewGroup contentGroup;
    public ScrollView scrollView;

    public Bitmap previewBitmap;

    /**
     * dummyViews holds the touch targets for the basic or scroll layout. itemViews holds those of
     * the detail layer, which shiftTouchTargets moves.
     */
    public List<View> dummyViews;
    public List<View> itemViews;

    /**
     * The tap point is the target's stored origin plus half its width and height, so origin
     * (100,40) with a 60x60 view gives (130,70). Because the stored origin is used rather than the
     * view's current X and Y, targets moved by shiftTouchTargets still dispatch at their original
     * coordinates.
     */
    public static void dispatchItemTouch(ImageMenuView screen, View view) {
        long timestamp = SystemClock.uptimeMillis();
        // The synthetic event's second time value is placed 200 ms after the first one.
        long downTime = SystemClock.uptimeMillis() + 200;
        // tag 50331648 holds the target's original position
        Point origin = (Point) view.getTag(50331648);
        float localX = origin.x;
        float localY = origin.y;
        localX += view.getWidth() / 2;
        localY += view.getHeight() / 2;
        // Detail modes send ACTION_DOWN to detailView and other modes send ACTION_UP to menuView.
        // Either path returns quietly when that view is null, which happens after an out-of-memory
        // failure in buildLayout.
        if (screen.isDetailMode()) {
            if (screen.detailView == null) return;
            MotionEvent event = MotionEvent.obtain(timestamp, downTime, MotionEvent.ACTION_DOWN, localX, localY, 0);
            screen.detailView.dispatchTouchEvent(event);
        } else {
            if (screen.menuView == null) return;
            MotionEvent event = MotionEvent.obtain(timestamp, downTime, MotionEvent.ACTION_UP, localX, localY, 0);
            screen.menuView.dispatchTouchEvent(event);
        }
    }

    /**
     * block must be a FormElement, because it is cast to one. The placeholders are read before
     * buildLayout because buildMenuBitmap and isOversized depend on them. refreshSource's result
     * becomes sourceChanged, which decides between overview and mode 1 for wide images.
     */
    public ImageMenuView(View formView, ScreenGroup block, boolean roStyle,
        SynevelScreen multilet, DismissListener dismissListener,
        StartupDelegate startup, Size2 screenSize) {
        super(formView, block, roStyle, multilet, dismissListener, startup);
        this.basicLayout = new RelativeLayout(getContext());
        this.dummyViews = new ArrayList<View>();
        this.itemViews = new ArrayList<View>();

        this.element = (FormElement) block;
        this.showCaption = element.isCaptionShown();
        this.withSelection = ViewFactory.hasSelection(element.getSelectionMode());
        this.screenSize = screenSize;
        this.emptyBitmap = (Bitmap) dimensions.getPlaceholder(false);
        this.emptyThumbnail = dimensions.getPlaceholderThumb();
        buildLayout(false, refreshSource());
        setContentDescription("ImageScreenImageSelectScreenView");
    }

    /**
     * Creates one transparent target per option, at the option's xPos/yPos, sized to the option
     * bitmap's width. Its id is the list index.
     */
    private List<View> getDummyList() {
        List<View> v = new ArrayList<View>();
        for (int i = 0; i < menuOptions.size(); i++) {
            MenuOption opt = menuOptions.get(i);
            String description = "ImageMenuItem" + i;
            View dummy = createTouchTarget(opt.xPos, opt.yPos,
                opt.size, description, opt.label, false);
            dummy.setId(i);
            v.add(dummy);
        }
        return v;
    }

    /**
     * Both the touch and click paths forward to dispatchItemTouch. The touch listener returns
     * false, so the target does not consume the event.
     */
    private void setClickListener(final View dummy) {
        dummy.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                ImageMenuView.dispatchItemTouch(ImageMenuView.this, dummy);
                return false;
            }
        });
        dummy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageMenuView.dispatchItemTouch(ImageMenuView.this, dummy);
            }
        });
    }

    /**
     * When the source image changed, everything is rebuilt. Otherwise the options are regenerated
     * in place and handed to the view that is currently active.
     */
    @Override
    public void onRefresh() {
        if (refreshSource()) {
            reloadContent();
        } else {
            menuOptions.clear();
            dummyViews.clear();
            if (isBasicMode()) {
                // In basic mode the canvas is generated again from the items. Its byte count
                // becomes sourceSize, and menuView receives a copy so the canvas itself stays
                // unchanged.
                sourceBitmap = buildMenuBitmap();
                sourceSize = BitmapUtil.getByteCount(sourceBitmap);
                Bitmap baseBitmap = sourceBitmap.copy(
                    BitmapUtil.getConfigOrDefault(sourceBitmap), false);
                holders.add(new BitmapHolder(baseBitmap));
                menuView.setOptions(baseBitmap, menuOptions);
            } else {
                buildMenuOptions();
                // Modes 0 and 1 draw through menuView, while modes 2 and 3 draw through
                // detailView.
                switch (layoutMode) {
                    case 0:
                    case 1:
                        menuView.setOptions(menuOptions);
                        break;
                    case OVERVIEW_MODE:
                    case DETAIL_MODE:
                        detailView.setOptions(menuOptions);
                        break;
                }
            }
            // captionView exists only when selection is enabled, so the caption is refreshed only
            // then.
            if (withSelection) {
                applyCaption();
            }
        }
    }

    /**
     * The new size is stored before rebuilding, because every branch reads screenSize. Mode -1
     * does nothing.
     */
    @Override
    public void applyLayout(Size2 size) {
        screenSize = size;
        switch (layoutMode) {
            case 0:
                onRefresh();
                break;
            case OVERVIEW_MODE:
                showOverviewLayer();
                break;
            case DETAIL_MODE:
                showDetailLayer();
                break;
            case 1:
                // In mode 1 the scroll view is torn down and rebuilt with rebuild=true, so the
                // header is not created again. Because sourceChanged is false, layoutMode is left
                // at 1 unless the special layout sets it to 1 anyway.
                removeView(scrollView);
                contentGroup.removeAllViewsInLayout();
                menuOptions.clear();
                dummyViews.clear();
                buildLayout(true, false);
                break;
        }
    }

    /**
     * Toggles between overview (2) and detail (3), and is ignored in modes 0 and 1.
     */
    @Override
    public void onSwitchViewClick() {
        if (layoutMode != OVERVIEW_MODE
                && layoutMode != DETAIL_MODE) {
            return;
        }
        if (layoutMode == DETAIL_MODE) {
            showOverviewLayer();
            layoutMode = OVERVIEW_MODE;
        } else {
            showDetailLayer();
            layoutMode = DETAIL_MODE;
        }
    }

    /**
     * Binds the inherited questionText field to the view in the given layout, so it must be called
     * after that layout is inflated.
     */
    public final void bindQuestionText(ViewGroup screenLayout) {
        questionText = (TextView) screenLayout.findViewById(
                R.id.SynevelScreensQuestionTextView);
        ViewStyles.applyOuterPadding(questionText);
        updateQuestionText();
    }

    /**
     * Fills menuOptions from the element's items and returns a blank canvas of 95% of the screen
     * width and a computed height. That canvas is decoded from a drawable, resized, and tracked in
     * holders.
     */
    public final Bitmap buildMenuBitmap() {
        // Reset here, so only an item that is still selected sets it again in the loop below.
        selectedIndex = -1;
        int width = (int) (screenSize.width * 0.95F);
        int cellWidth = emptyBitmap.getWidth();
        int cellHeight = emptyBitmap.getHeight();
        // Without the special layout the canvas height is the screen height minus a number of cell
        // heights: 5, plus 1 when the label is not blank, minus 1 without selection. For example,
        // screen 1200, cell 100, label present and selection on gives 1200 - 600 = 600. With the
        // special layout the height starts at 1 and is replaced further down.
        int height = hasSpecialLayout ? 1 :
                screenSize.height - (cellHeight *
                        (5 + (StringUtils2.isBlank(
                                element.getLabel(
                                        )) ? 0 : 1) - (withSelection ? 0 : 1)));
        int items = element.getItemCount();
        int rowHeight = 0;
        for (int i = 0; i < items; i++) {
            Bitmap bitmap;
            Bitmap thumbnail;
            if (element.getBitmap(i) == null) {
                bitmap = emptyBitmap;
                thumbnail = emptyThumbnail;
            } else {
                bitmap = element.getBitmap(i);
                // Only in the special layout are item bitmaps larger than a placeholder cell
                // scaled down to the cell width.
                if (hasSpecialLayout
                        && (bitmap.getWidth() > cellWidth
                                || bitmap.getHeight() > cellHeight)) {
                    bitmap = ViewFactory.scaleToWidth(bitmap, cellWidth);
                }
                thumbnail = ViewFactory.applyBorder(bitmap, true,
                    element.getBorderWidth(), element.getBorderHeight(),
                    element.getBorderRadius());
            }
            rowHeight = thumbnail.getHeight();
            // Only bitmaps larger than the placeholder are tracked in holders for recycling, and
            // their thumbnails are tracked with them.
            if (isOversized(bitmap)) {
                holders.add(new BitmapHolder(bitmap));
                holders.add(new BitmapHolder(thumbnail));
            }
            int xPos = element.getItemX(i);
            int yPos = element.getItemY(i);
            boolean selected = element.isItemSelected(i);
            if (selected) {
                selectedIndex = i;
            }
            int size = bitmap.getWidth();
            // The selection flag reaches the option only when selection is enabled. selectedIndex
            // is updated either way.
            menuOptions.add(new MenuOption(bitmap, thumbnail,
                xPos, yPos, size, i, withSelection ? selected : false,
                element.getItemLabel(i)));
        }
        if (hasSpecialLayout) {
            if (menuOptions.size() > 0) {
                // Sorted with both comparators and then grouped by yPos. The grouping reads the
                // first `items` entries, which relies on menuOptions having been cleared before
                // this call.
                Collections.sort(menuOptions, new YPositionComparator());
                Collections.sort(menuOptions, new XYPositionComparator());
                Hashtable<Integer, ArrayList<MenuOption>> rows = new Hashtable<Integer, ArrayList<MenuOption>>();
                for (int i = 0; i < items; i++) {
                    MenuOption opt = menuOptions.get(i);
                    Integer yKey = new Integer(opt.yPos);
                    ArrayList<MenuOption> row = rows.get(yKey);
                    if (row == null) row = new ArrayList<MenuOption>();
                    row.add(opt);
                    rows.put(yKey, row);
                }
                Enumeration<Integer> rowKeys = rows.keys();
                int rowCount = rows.size();
                Integer[] rowKeyArray = new Integer[rowCount];
                int k = 0;
                while (rowKeys.hasMoreElements()) {
                    int value = rowKeys.nextElement().intValue();
                    rowKeyArray[k++] = value;
                }
                Arrays.sort(rowKeyArray);
                // rowHeight is the thumbnail height of the last item processed, so the height
                // becomes 1.1 × that × number of rows. For example, 3 rows of 100 give 330.
                height = (int) (1.1F * (rowHeight * rowCount));
                // Rows are spread evenly over 0–1000, each centred in its band. With 4 rows the
                // interval is 250 and the y values are 125, 375, 625 and 875.
                int interval = (int) (1000.0F / rowCount);
                int yPositions[] = new int[rowCount];
                for (int i = 0; i < rowCount; i++) {
                    yPositions[i] = i == 0 ? interval / 2 : yPositions[i - 1] + interval;
                }
                int i = 0;
                // Row keys are sorted ascending, so the topmost original row gets the first slot.
                // Every option in a row gets that row's new yPos.
                for (int j = 0; j < rowCount; j++) {
                    ArrayList<MenuOption> row = rows.get(
                            rowKeyArray[j]);
                    int rowSize = row.size();
                    if (rowSize == 1) {
                        MenuOption opt = row.get(0);
                        opt.yPos = yPositions[i];
                    } else {
                        for (int n = 0; n < rowSize; n++) {
                            MenuOption opt = row.get(n);
                            opt.yPos = yPositions[i];
                        }
                    }
                    i++;
                }
            }
        }
        Bitmap baseBitmap = BitmapFactory.decodeResource(getContext()
                .getResources(), R.drawable.icondummy);
        Bitmap resizedBitmap = ViewFactory.resizeBitmap(baseBitmap, width, height);
        holders.add(new BitmapHolder(resizedBitmap));
        return resizedBitmap;
    }

    /**
     * Returns true when the source image appeared, disappeared, changed byte size, or was replaced
     * by a bitmap whose pixels differ. The constructor and onRefresh use that result to decide on
     * a full rebuild.
     */
    public final boolean refreshSource() {
        boolean changed = false;
        // On the first call the image is simply fetched. Any result is settled by the sourceSize
        // checks below.
        if (sourceBitmap == null) {
            sourceBitmap = element.getSourceImage();
            holders.add(new BitmapHolder(sourceBitmap));
            changed = (sourceBitmap != null);
        } else if (sourceBitmap != null) {
            Bitmap srcBitmap = element.getSourceImage();
            // Bitmap does not override equals, so this checks whether the element now returns a
            // different object. sameAs then compares dimensions, configuration and pixels, and the
            // old bitmap is recycled before being replaced.
            if (!sourceBitmap.equals(srcBitmap)) {
                changed = !sourceBitmap.sameAs(
                    element.getSourceImage());
                sourceBitmap.recycle();
                sourceBitmap = element.getSourceImage();
                holders.add(new BitmapHolder(sourceBitmap));
            }
        }
        // In basic mode a missing source is expected, because the canvas is generated instead.
        if (isBasicMode() && sourceBitmap == null) {
            return false;
        }
        // The first measurement reports a change whenever a bitmap exists.
        if (sourceSize == -1) {
            if (sourceBitmap != null) {
                sourceSize = BitmapUtil.getByteCount(sourceBitmap);
                return true;
            }
            return false;
        }
        if (sourceBitmap == null) {
            sourceSize = -1;
            return true;
        }
        // For example, a stored 4,000,000 bytes against a new 4,000,000 falls through and returns
        // only the sameAs result.
        int newSize = BitmapUtil.getByteCount(sourceBitmap);
        if (newSize != sourceSize) {
            sourceSize = newSize;
            return true;
        }
        return changed;
    }

    /**
     * Builds the same kind of options as buildMenuBitmap but keeps the element's positions. Any
     * exception while preparing a bitmap falls back to the placeholders.
     */
    public final void buildMenuOptions() {
        selectedIndex = -1;
        int count = element.getItemCount();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap;
            Bitmap thumbnail;
            if (element.getBitmap(i) == null) {
                bitmap = emptyBitmap;
                thumbnail = emptyThumbnail;
            } else if (scale != 1.0D) {
                try {
                    Bitmap orig = element.getBitmap(i);
                    Bitmap thumb = ViewFactory.applyBorder(element.getBitmap(i),
                        true, element.getBorderWidth(), element.getBorderHeight(),
                        element.getBorderRadius());
                    int origWidth = (int) (scale * orig.getWidth());
                    int origHeight = (int) (scale * orig.getHeight());
                    bitmap = Bitmap.createScaledBitmap(orig, origWidth, origHeight, true);
                    int thumbWidth = (int) (scale * thumb.getWidth());
                    int thumbHeight = (int) (scale * thumb.getHeight());
                    thumbnail = Bitmap.createScaledBitmap(thumb, thumbWidth, thumbHeight, true);
                } catch (Exception e) {
                    bitmap = emptyBitmap;
                    thumbnail = emptyThumbnail;
                }
            } else {
                try {
                    bitmap = element.getBitmap(i);
                    thumbnail = ViewFactory.applyBorder(element.getBitmap(i),
                            true, element.getBorderWidth(), element.getBorderHeight(),
                            element.getBorderRadius());
                } catch (Exception e) {
                    bitmap = emptyBitmap;
                    thumbnail = emptyThumbnail;
                }
            }
            if (isOversized(bitmap)) {
                holders.add(new BitmapHolder(bitmap));
                holders.add(new BitmapHolder(thumbnail));
            }
            int xPos = element.getItemX(i);
            int yPos = element.getItemY(i);
            int size = bitmap.getWidth();
            // selectedIndex follows the element even without selection, while the option's
            // highlight is applied only with selection.
            if (element.isItemSelected(i)) {
                selectedIndex = i;
            }
            boolean highlighted = withSelection ? element.isItemSelected(i) : false;
            menuOptions.add(new MenuOption(bitmap, thumbnail,
                xPos, yPos, size, i, highlighted,
                element.getItemLabel(i)));
        }
    }

    /**
     * rebuild=false is used only by the constructor, and only then is the header or switch bar
     * created. Later rebuilds reuse the existing one.
     */
    public final void buildLayout(boolean rebuild, boolean sourceChanged) {
        if (!rebuild) {
            Bitmap icon = (Bitmap) dimensions.getImage(false);
            Bitmap pressedIcon = (Bitmap) dimensions.getImage(true);
            if (hasSpecialLayout) {
                if (element.isWrappingContent()) {
                    setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                setOrientation(LinearLayout.VERTICAL);
                if (!StringUtils2.isBlank(element.getTitle())) {
                    switchBar = addSwitchViewHeader(this, icon, pressedIcon, this);
                    switchBar.setSwitchViewButtonEnabled(false);
                }
            } else {
                switchBar = createHeaderBar(element);
                switchBar.setSwitchViewIcons(icon, pressedIcon);
                switchBar.setSwitchViewButtonEnabled(false);
                switchBar.setSwitchViewButtonListener(this);
            }
        }
        // Images within the pixel limit are shown directly. With the special layout that is mode
        // 1. Otherwise, when the source changed, an image wider than 1.25 × the screen goes to
        // overview, so an 800-pixel screen sends a 1200-pixel source to mode 2 and a 900-pixel one
        // to mode 1. When sourceChanged is false the previous layoutMode is kept.
        if (sourceBitmap != null) {
            // larger images are replaced by a generated menu bitmap
            boolean displayable = sourceBitmap.getWidth() * sourceBitmap.getHeight() <= 16058880;
            if (displayable) {
                if (hasSpecialLayout) {
                    layoutMode = 1;
                } else if (sourceChanged) {
                    if (sourceBitmap.getWidth() > (int) (screenSize.width * 1.25F)) {
                        layoutMode = OVERVIEW_MODE;
                    } else {
                        layoutMode = 1;
                    }
                }
            } else {
                // Too-large or missing sources switch to mode 0 and replace sourceBitmap with the
                // generated canvas.
                layoutMode = 0;
                sourceBitmap = buildMenuBitmap();
            }
        } else {
            layoutMode = 0;
            sourceBitmap = buildMenuBitmap();
        }
        // In modes 2 and 3 the content is added directly to this screen and the switch button is
        // enabled.
        if (isDetailMode()) {
            contentGroup = this;
            switchBar.setSwitchViewIcons((Bitmap) dimensions.getImage(false),
                (Bitmap) dimensions.getImage(true));
            switchBar.setSwitchViewButtonEnabled(true);
            scrollLayout = (LinearLayout) inflater.inflate(
                R.layout.synevel_image_menu_screen_scrollview, null);
            scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
            element.getLabel();
            bindQuestionText(scrollLayout);
            if (!withSelection) {
                LinearLayout selection = (LinearLayout) scrollLayout.findViewById(
                    R.id.ImageMenuScreenSelection);
                scrollLayout.removeView(selection);
            } else {
                captionView = (TextView) scrollLayout.findViewById(R.id.ImageMenuScreenTextView);
            }
            ScrollableImageView detail = null;
            Bitmap baseBitmap = null;
            boolean outOfMemory = false;
            // The copy may exhaust memory. In that case a message is shown and detailView stays
            // null, and the later steps check for that null.
            try {
                baseBitmap = sourceBitmap.copy(
                    BitmapUtil.getConfigOrDefault(sourceBitmap), false);
                holders.add(new BitmapHolder(baseBitmap));
            } catch (OutOfMemoryError e) {
                ClientProxy.showMemoryError("Image data too large",
                    ClientProxy.getInstance().activity);
                outOfMemory = true;
            }
            if (!outOfMemory) {
                buildMenuOptions();
                detail = new ScrollableImageView(getContext(), baseBitmap, menuOptions, this, this);
            }
            detailView = detail;
            if (detail != null) {
                detail.setContentDescription("ImageMenuDetailView");
            }
            if (withSelection) {
                applyCaption();
            }
            // The preview is the overlay bitmap scaled to the screen width. Its touch listener is
            // this screen, which opens the detail layer at the tapped point.
            if (detail != null) {
                previewBitmap = ViewFactory.scaleToWidth(detailView.getOverlayBitmap(),
                    screenSize.width);
                holders.add(new BitmapHolder(previewBitmap));
                previewView = new ImageView(getContext());
                previewView.setContentDescription("previewImageView");
                previewView.setOnTouchListener(this);
                previewView.setImageBitmap(previewBitmap);
                scrollLayout.addView(previewView);
            }
            addView(scrollLayout);
        } else {
            // Modes 0 and 1 put the content inside a scroll view whose inner group becomes
            // contentGroup.
            ScrollView screenScroll = (ScrollView) ClientProxy.getInstance().getLayoutInflater()
                .inflate(R.layout.synevel_screen_content_scrollview_no_padding, null);
            ViewStyles.applyScrollViewState(screenScroll, element);
            scrollView = screenScroll;
            addView(screenScroll);
            contentGroup = (ViewGroup) scrollView.findViewById(R.id.SynevelScreenContent);
            LinearLayout screenLayout = (LinearLayout) inflater.inflate(
                R.layout.synevel_image_menu_screen_scrollview, null);
            screenLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
            if (hasSpecialLayout) {
                screenLayout.setPadding(0, 0, 0, 0);
            }
            contentGroup.addView(screenLayout);
            element.getLabel();
            bindQuestionText(screenLayout);
            if (!withSelection) {
                screenLayout.removeView((LinearLayout) screenLayout.findViewById(
                    R.id.ImageMenuScreenSelection));
            } else {
                captionView = (TextView) screenLayout.findViewById(R.id.ImageMenuScreenTextView);
            }
            ui.imagemenu.BasicImageMenuView basic = null;
            Bitmap fittingBitmap = null;
            Bitmap scaledBitmap = null;
            boolean outOfMemory = false;
            try {
                Bitmap baseBitmap = sourceBitmap.copy(
                    BitmapUtil.getConfigOrDefault(sourceBitmap), false);
                holders.add(new BitmapHolder(baseBitmap));
                // A copy that fits keeps scale at 1.0. A wider copy is scaled to the screen width,
                // the unscaled copy is recycled, and scale records the ratio that buildMenuOptions
                // applies to the items.
                if (baseBitmap.getWidth() <= screenSize.width) {
                    fittingBitmap = baseBitmap;
                    scale = 1.0;
                } else {
                    scaledBitmap = ViewFactory.scaleToWidth(baseBitmap, screenSize.width);
                    holders.add(new BitmapHolder(scaledBitmap));
                    baseBitmap.recycle();
                    scale = (double) scaledBitmap.getWidth() / sourceBitmap.getWidth();
                }
            } catch (OutOfMemoryError e) {
                ClientProxy.showMemoryError("Image data too large",
                    ClientProxy.getInstance().activity);
                outOfMemory = true;
            }
            if (!outOfMemory) {
                // In basic mode buildMenuBitmap has already filled menuOptions, so they are not
                // rebuilt here.
                if (!isBasicMode()) {
                    buildMenuOptions();
                }
                Bitmap menuBitmap = fittingBitmap == null ? scaledBitmap : fittingBitmap;
                basic = new ui.imagemenu.BasicImageMenuView(getContext(), menuBitmap, menuOptions, this);
            }
            menuView = basic;
            if (basic != null) {
                basic.setContentDescription("ImageMenuBasicView");
            }
            if (withSelection) {
                applyCaption();
            }
            // A fresh RelativeLayout is made for every rebuild of this branch, and the menu view
            // is added to it when it exists.
            basicLayout = new RelativeLayout(getContext());
            basicLayout.setContentDescription("BasicMode");
            basicLayout.setGravity(Gravity.CENTER);
            if (menuView != null) {
                basicLayout.addView(menuView);
            }
            contentGroup.addView(basicLayout);
        }
        if (rebuild && switchBar != null) {
            switchBar.setSwitchViewButtonEnabled(isDetailMode());
        }
        // Targets from an earlier build, found by their marker tag, are collected first and then
        // removed, so child indices do not shift during the scan. Fresh targets are then added,
        // and reorderViews puts the menu view back on top.
        dummyViews = getDummyList();
        int childCount = basicLayout.getChildCount();
        List<View> staleTargets = new ArrayList<View>();
        for (int i = 0; i < childCount; i++) {
            // tag 67108864 marks touch targets created by this screen
            Object tag = basicLayout.getChildAt(i).getTag(67108864);
            if (tag instanceof Boolean && (Boolean) tag) {
                staleTargets.add(basicLayout.getChildAt(i));
            }
        }
        for (View view : staleTargets) {
            basicLayout.removeView(view);
        }
        for (int i = 0; i < dummyViews.size(); i++) {
            basicLayout.addView(dummyViews.get(i));
        }
        reorderViews();
    }

    public final boolean isBasicMode() {
        return layoutMode == 0;
    }

    /**
     * Covers both the overview and the detail state.
     */
    public final boolean isDetailMode() {
        return layoutMode == OVERVIEW_MODE
                || layoutMode == DETAIL_MODE;
    }

    /**
     * Clears the options and detaches the old content: the scroll view in modes 0 and 1, or
     * contentGroup, which is this screen itself, in modes 2 and 3. It recycles the detail and menu
     * bitmaps, then rebuilds with sourceChanged=true so the mode is chosen again.
     */
    public final void reloadContent() {
        menuOptions.clear();
        dummyViews.clear();
        boolean reuse = (layoutMode == DETAIL_MODE)
                || (layoutMode == OVERVIEW_MODE);
        if (!reuse) {
            scrollView.removeAllViewsInLayout();
            removeView(scrollView);
        } else {
            contentGroup.removeAllViews();
        }
        if (detailView != null) {
            if (detailView.baseBitmap != null) {
                detailView.baseBitmap.recycle();
                detailView.baseBitmap = null;
            }
            if (detailView.overlayBitmap != null) {
                detailView.overlayBitmap.recycle();
                detailView.overlayBitmap = null;
            }
        }
        if (menuView != null) {
            menuView.recycle();
        }
        buildLayout(true, true);
    }

    /**
     * Swaps the preview for the detail view inside a new RelativeLayout. The preview bitmap is
     * recycled here and showOverviewLayer creates it again.
     */
    public final void showDetailLayer() {
        scrollLayout.removeView(questionText);
        scrollLayout.removeView(previewView);
        scrollLayout.removeView(basicLayout);
        basicLayout.removeAllViews();
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        basicLayout = new RelativeLayout(getContext());
        basicLayout.setContentDescription("PreviewMode");
        basicLayout.addView(detailView);
        itemViews = new ArrayList<View>();
        // Targets are placed at each option's originX/originY and kept in itemViews, so that
        // shiftTouchTargets can move them as the detail view scrolls.
        for (int i = 0; i < menuOptions.size(); i++) {
            MenuOption opt = menuOptions.get(i);
            String description = "ImageMenuItem" + i;
            View dummy = createTouchTarget(opt.originX, opt.originY,
                opt.size, description, opt.label, false);
            itemViews.add(dummy);
            basicLayout.addView(dummy);
            dummy.setId(i);
        }
        scrollLayout.addView(basicLayout);
        scrollLayout.invalidate();
        // The alternate icons mark the detail state. showOverviewLayer restores the normal ones.
        switchBar.setSwitchViewIcons(dimensions.getAltImage(
            false), dimensions.getAltImage(true));
        switchBar.setSwitchViewButtonEnabled(true);
        reorderViews();
    }

    /**
     * The question text is put back at the top only when the label is not blank. The preview is
     * created again from the overlay bitmap, because showDetailLayer recycled the previous one.
     */
    public final void showOverviewLayer() {
        scrollLayout.removeView(questionText);
        scrollLayout.removeView(previewView);
        scrollLayout.removeView(basicLayout);
        if (!StringUtils2.isBlank(element.getLabel())) {
            scrollLayout.addView(questionText, 0);
        }
        previewBitmap = ViewFactory.scaleToWidth(detailView.getOverlayBitmap(),
            screenSize.width);
        previewView.setImageBitmap(previewBitmap);
        scrollLayout.addView(previewView);
        scrollLayout.invalidate();
        switchBar.setSwitchViewIcons((Bitmap) dimensions.getImage(false),
            (Bitmap) dimensions.getImage(true));
        switchBar.setSwitchViewButtonEnabled(true);
    }

    /**
     * Requires captionView to be set, and it is only set when selection is enabled. Callers
     * therefore call this only with selection on.
     */
    public final void applyCaption() {
        if (!showCaption) {
            captionView.setVisibility(View.GONE);
            return;
        }
        if (selectedIndex == -1) return;
        captionView.setText(element.getItemText(selectedIndex));
        Bitmap bitmap = element.getBitmap(selectedIndex);
        // The icon is the placeholder thumbnail when the item has no bitmap. A bitmap that fits
        // within the thumbnail is used as is. Anything larger is scaled by the height ratio, so a
        // 96-pixel-high bitmap against a 48-pixel thumbnail gets factor 0.5.
        if (bitmap == null) {
            BitmapDrawable drawable = new BitmapDrawable(
                    getResources(), emptyThumbnail);
            captionView.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null);
        } else if (bitmap.getWidth() <= emptyThumbnail.getWidth()
                && bitmap.getHeight() <= emptyThumbnail.getHeight()) {
            BitmapDrawable drawable = new BitmapDrawable(
                    getResources(), bitmap);
            captionView.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null);
        } else {
            float scale = emptyThumbnail.getHeight()
                    / (bitmap.getHeight() * 1.0F);
            Bitmap scaledBitmap = ViewFactory.scaleBitmap(bitmap, scale);
            BitmapDrawable drawable = new BitmapDrawable(
                    getResources(), scaledBitmap);
            captionView.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null);
        }
        captionView.setCompoundDrawablePadding(WidgetDimens.iconPadding);
        // Text colour, alignment, margins and padding all come from the selected item's settings.
        Orientation orientation = this.element.getItemOrientation(selectedIndex);
        ViewStyles.styleText(captionView,
                orientation,
                this.element.getItemAlign(selectedIndex),
                orientation.color);
        ViewStyles.applyMarginsToViews(
                this.element.getItemMargins(
                        selectedIndex), captionView);
        ViewStyles.applyPaddingToViews(
                this.element.getItemPadding(
                        selectedIndex), captionView);
    }

    /**
     * Creates a transparent, non-focusable square of size×size at the given position. It carries
     * the tags that dispatchItemTouch, shiftTouchTargets and buildLayout read back.
     */
    public final View createTouchTarget(int xPos, int yPos, int size,
        String description, String label, boolean highlighted) {
        View target = new View(getContext());
        target.setContentDescription(description);
        target.setX(xPos);
        target.setY(yPos);
        // original position, read back when dispatching and shifting
        target.setTag(50331648, new Point(xPos, yPos));
        // marks the view as a touch target of this screen
        target.setTag(67108864, Boolean.TRUE);
        target.setBackgroundColor(0);
        target.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        target.setFocusableInTouchMode(false);
        target.setFocusable(false);
        target.setClickable(false);
        setClickListener(target);
        return target;
    }

    /**
     * True when either dimension exceeds the placeholder's, for example 300x100 against a 200x200
     * placeholder.
     */
    public final boolean isOversized(Bitmap bitmap) {
        return bitmap.getWidth() > emptyBitmap.getWidth()
                || bitmap.getHeight() > emptyBitmap.getHeight();
    }

    /**
     * Positions are always computed from the stored origin, so offsets never accumulate. Origin
     * (300,200) with offset (-120,-50) lands at (180,150).
     */
    public void shiftTouchTargets(float offsetX, float offsetY) {
        for (int i = 0; i < itemViews.size(); i++) {
            View item = itemViews.get(i);
            Point origin = (Point) item.getTag(50331648);
            int xPos = origin.x;
            int yPos = origin.y;
            item.setX(xPos + offsetX);
            item.setY(yPos + offsetY);
            item.setId(i);
        }
    }

    /**
     * The answer is sent at once only without selection. With selection a click just plays the
     * sound.
     */
    public void onOptionClick(MenuOption opt) {
        playSoundEffect(SoundEffectConstants.CLICK);
        if (!withSelection) {
            selectedIndex = opt.index;
            AnswerResponse answer = new AnswerResponse(
                element.getItemId(selectedIndex),
                element.getItemValue(selectedIndex),
                element.getItemText(selectedIndex));
            listener.sendAnswerResponse(answer,
                element.getResponseIndex());
        }
    }

    /**
     * With selection, the content is marked as changed and a menu item of the chosen item's menu
     * type is queued. Without selection, the answer is sent just as in onOptionClick.
     */
    public void onOptionSelect(MenuOption opt) {
        playSoundEffect(SoundEffectConstants.CLICK);
        if (withSelection) {
            onContentChanged();
            selectedIndex = opt.index;
            AnswerResponse answer = new AnswerResponse(
                element.getItemId(selectedIndex),
                element.getItemValue(selectedIndex),
                element.getItemText(selectedIndex));
            listener.enqueue(
                createMenuItem(element.getMenuType(selectedIndex), answer));
        } else {
            selectedIndex = opt.index;
            AnswerResponse answer = new AnswerResponse(
                element.getItemId(selectedIndex),
                element.getItemValue(selectedIndex),
                element.getItemText(selectedIndex));
            listener.sendAnswerResponse(answer,
                element.getResponseIndex());
        }
    }

    /**
     * Moves whichever menu view sits in basicLayout to the last child position, so it draws above
     * the transparent targets and is hit-tested before them. menuView is checked first.
     */
    public final void reorderViews() {
        if (menuView != null
                && menuView.getParent() == basicLayout) {
            basicLayout.removeView(menuView);
            basicLayout.addView(menuView);
        } else if (detailView != null
                && detailView.getParent() == basicLayout) {
            basicLayout.removeView(detailView);
            basicLayout.addView(detailView);
        }
    }

    /**
     * refreshSource's result is not needed here, because reloadContent always rebuilds with
     * sourceChanged=true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!destroyed) {
            refreshSource();
            reloadContent();
        }
    }

    /**
     * Any touch marks the content as changed, but only preview taps are handled. The tap is mapped
     * into overlay-bitmap coordinates, and the event is never consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onContentChanged();
        if (v.equals(previewView)) {
            Point point = new Point((int) event.getX(), (int) event.getY());
            int viewHeight = previewView.getMeasuredHeight();
            int viewWidth = previewView.getMeasuredWidth();
            int bmHeight = previewView.getDrawable().getIntrinsicHeight();
            int bmWidth = previewView.getDrawable().getIntrinsicWidth();
            // Works out the displayed image size under an aspect fit. For a 1000x500 view and an
            // 800x600 drawable, 500/600 ≤ 1000/800, so the width becomes 500×800/600 = 666. Half
            // of (screen width − 666) is then removed from x.
            if ((float) viewHeight / bmHeight <= (float) viewWidth / bmWidth) {
                viewWidth = (viewHeight * bmWidth) / bmHeight;
            } else {
                viewHeight = (viewWidth * bmHeight) / bmWidth;
            }
            int xOffset = (screenSize.width - viewWidth) / 2;
            point.x -= xOffset;
            float xScale = detailView.getOverlayBitmap().getWidth()
                    / (float) viewWidth;
            float yScale = detailView.getOverlayBitmap().getHeight()
                    / (float) viewHeight;
            // The scroll target is handed to the detail view with panPending set, and the detail
            // layer is shown afterwards.
            detailView.scrollX = (int) (xScale * point.x);
            detailView.scrollY = (int) (yScale * point.y);
            detailView.panPending = true;
            showDetailLayer();
            layoutMode = DETAIL_MODE;
        }
        return false;
    }

    /**
     * destroyed is set at once. The bitmap recycling and view removal are posted to run later on
     * the view's message queue. Every holder is recycled and the list is cleared, then menuView
     * and contentGroup are set to null.
     */
    @Override
    public void release() {
        destroyed = true;
        post(new Runnable() {
            @Override
            public void run() {
                removeAllViewsInLayout();
                if (detailView != null) {
                    if (detailView.baseBitmap != null) {
                        detailView.baseBitmap.recycle();
                        detailView.baseBitmap = null;
                    }
                    if (detailView.overlayBitmap != null) {
                        detailView.overlayBitmap.recycle();
                        detailView.overlayBitmap = null;
                    }
                }
                if (menuView != null) {
                    menuView.recycle();
                }
                for (BitmapHolder holder : holders) {
                    if (holder != null) {
                        holder.recycle();
                    }
                }
                holders.clear();
                menuView = null;
                contentGroup.removeAllViews();
                contentGroup = null;
            }
        });
    }

    /**
     * The fixed results below return the same value whatever the arguments. isScrollable reports
     * false even though the layout may embed a ScrollView.
     */
    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean handleBack(boolean enabled) {
        return true;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void onResumeScreen() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onHide() {

    }
}
