/*
 * Shows a configured PDF document in a form screen, either in an embedded viewer with thumbnails,
 * search and an email button, or by handing it to another app. onRefresh turns the configured
 * reference into a download URL or a local path. A remote document is fetched by a DownloadTask
 * that gets this screen as its callback, which supplies the URL, output stream and proxy settings
 * and receives progress; onComplete then opens the cached file. openDocument decrypts files ending
 * in .enc, opens them, maps open errors to messages and builds the toolbar, viewer and thumbnail
 * views. Downloaded, decrypted and shared copies are tracked in tempFiles and shareFile so that
 * cleanup can delete them.
 */
package app.calendar.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.pdf.PDFThumbView;
import com.zenlaro.client.android.ui.pdf.PDFViewer;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;

import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.util.ByteUtils;
import app.camera3.ClientProxy;
import app.screen.base.BaseScreen;
import app.synevel.screen.SynevelScreen;
import app.model.element.SettingsHolder;
import app.wire.survey.ScreenGroup;
import app.wire.stream.RouteInfo;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ProgressDialog;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.core.event.view.ActionView;
import app.files.DownloadTask;
import app.files.DownloadTask.DownloadCallback;
import app.files.EncryptedFiles;
import app.files.FileUtils;
import app.error.CodedException;
import app.layout.style.Orientation;
import app.ui.searchbar.SearchBarLayout;
import app.ui.searchbar.SearchBarListener;
import app.ui.headerbar.SwitchViewListener;
import app.ui.base.Marker2;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.pdf.render.PdfPageItem;
import app.pdf.PdfPageHolder;
import app.pdf.render.PdfPageController;
import app.pdf.PdfTextHighlighter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen is its own listener for downloads, dialog cancel, search, page and marker events, and
 * for touches and clicks on the email button, link and thumbnails, so all these handlers share the
 * fields below.
 */
public class PdfScreenView extends BaseScreen implements BarcodeInputListener, ActionButtonListener, ScreenEventListener
        , DownloadCallback, DialogInterface.OnCancelListener
        , SearchBarListener, SwitchViewListener, Marker2, ActionView, View.OnTouchListener, View.OnClickListener
{
    public static final String TAG = PdfScreenView.class.getSimpleName();

    /**
     * The configuration, cast from the group passed to the constructor; it supplies the reference,
     * password, styles, icons and flags read throughout.
     */
    public final SettingsHolder config;
    public final boolean showToolbar;
    /**
     * When true, documents render in the embedded viewer and downloads go to the internal cache
     * dir; when false, they go to the external cache dir and another app opens them.
     */
    public final boolean useInternalCache;
    /**
     * Parent for every view this screen adds or removes: this view itself in the special layout,
     * otherwise a child layout.
     */
    public ViewGroup container;
    public PDFViewer pdfViewer;
    public LinearLayout toolbarLayout;
    public PDFThumbView thumbView;
    public RelativeLayout pageLayout;
    public TextView pageInfoView;
    public AsyncTask<DownloadCallback,Integer,Void> downloadTask;
    public ProgressDialog progressDialog;
    /**
     * onRefresh clears downloadURL and localPath and then sets at most one of them; in URL mode
     * onComplete later sets localPath to the cache file.
     */
    public URL downloadURL;
    public String localPath;
    public String progressMessage;
    public String searchQuery;

    /**
     * Each is created on first use and reused; onRefresh takes them out of the container before
     * each reload.
     */
    public TextView messageView,linkView,infoView;

    public ImageView emailButton;
    /**
     * Copy of the document made for the email share; cleanup deletes it.
     */
    public File shareFile;
    /**
     * touchDown holds the press point, used to tell a tap from a drag; dragOffset holds the
     * pointer's distance from the button's margins, so a drag keeps that distance.
     */
    public float touchDownX,touchDownY;
    public int dragOffsetX,dragOffsetY;
    public boolean emailEnabled;

    /**
     * Message 2 hides the thumbnail strip and the page info. onPageChanged and thumbnail touches
     * drop any pending message 2 and post a new one 3 seconds out, so the strip hides 3 seconds
     * after the last activity.
     */
    public final Handler hideHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            if ((msg.what == 2) && thumbView.isShown())
            {
                thumbView.setVisibility(View.INVISIBLE);
                pageInfoView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Files this screen wrote, in the order they were added; onComplete trims from the front,
     * onCancel from the back, and cleanup deletes them all.
     */
    public List<File> tempFiles = new ArrayList<>();
    /**
     * Replaced by each openDocument after the previous one is closed; updatePageInfo shows its b
     * field, which is filled from Document.getPageCount, as the page total.
     */
    public Document document;

    public PdfScreenView(View scroll, ScreenGroup testPart, boolean testMode, SynevelScreen controller,
                         DismissListener dismissListener, boolean useInternalCache, StartupDelegate startupDelegate)
    {
        super(scroll, testPart, testMode, controller, dismissListener, startupDelegate);
        config = (SettingsHolder) testPart;
        showToolbar = config.isToolbarVisible();
        this.useInternalCache = useInternalCache;
        // Global.Init runs only in embedded mode; in external-app mode openDocument returns before
        // any rendering.
        if (useInternalCache)
        {
            Global.Init(ClientProxy.getInstance().activity);
        }
        // Item 7 is cast straight to Boolean, so the configuration must hold a Boolean there; it
        // decides whether the email button is visible.
        emailEnabled = ((Boolean)config.getItem(7)).booleanValue();
        // In the special layout this view becomes the full-size vertical container; otherwise a
        // weighted child layout is added under a separate header bar.
        if (hasSpecialLayout)
        {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
            setOrientation(LinearLayout.VERTICAL);
            container = this;
            addHeaderBar(config,this);
        }
        else
        {
            createHeaderBar(config);
            container = ViewFactory.createLayout(getContext());
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
            addView(container);
        }
        addQuestionText(config.getQuestionText(),container);
        // Runs last because onRefresh reads config, showToolbar, useInternalCache and container,
        // all assigned above.
        onRefresh();
        setContentDescription("PDFScreenView");
    }

    /**
     * Resets the screen and loads the document again, from the cache, by download or from a local
     * path; it runs from the constructor and from a link click in embedded mode or when no local
     * path is set.
     */
    @Override
    public void onRefresh()
    {
        downloadURL = null;
        localPath = null;

        // Closes the viewer's and thumbnails' open state and removes the library's temp data
        // before the views are dropped, so a reload starts from nothing.
        if (pdfViewer != null)
        {
            pdfViewer.closeDocument();
        }
        if (thumbView != null)
        {
            if (thumbView.pageView != null)
            {
                thumbView.pageView.close();
            }
        }
        Global.RemoveTmp();

        if (toolbarLayout != null && showToolbar)
        {
            container.removeView(toolbarLayout);
        }
        if (hideHandler != null)
        {
            hideHandler.removeMessages(2);
        }
        if (pageLayout != null)
        {
            pageLayout.removeAllViewsInLayout();
            container.removeView(pageLayout);
            pageLayout = null;
        }
        if (messageView != null)
        {
            container.removeView(messageView);
            messageView = null;
        }
        if (infoView != null)
        {
            container.removeView(infoView);
        }
        if (linkView != null)
        {
            container.removeView(linkView);
        }
        // With no document configured, the screen stays empty after the reset.
        if (!config.hasDocument())
        {
            return;
        }
        try
        {
            localPath = null;
            final String reference = config.getReference();
            if (!StringUtils2.isBlank(reference))
            {
                if (config.isRemote())
                {
                    downloadURL = new URL(reference);
                }
                else if (config.isLocalFile() || config.isCopyRequired())
                {
                    localPath = reference;
                }
            }
        }
        catch (Exception e)
        {
            showErrorMessage(theme.getText("document-invalid-reference")
                    + ": " + config.getReference());
            CodedException error = new CodedException((short) 294, "InvalidDocumentReference: " + e.getMessage(), null, (byte) 2);
            appCallbacks.reportException(error);
        }
        if (getDownloadURL() != null)
        {
            File downloadFile=null;
            try
            {
                downloadFile = getDownloadFile();
            }
            catch (Exception ex)
            {
               Log.e(TAG, Log.getStackTraceString(ex));
            }

            // downloadFile is null only when getDownloadFile threw, for example when the cache
            // path does not contain the package name.
            if (downloadFile == null)
            {
                showErrorMessage(theme.getText("document-download-failed") + ": " + config.getReference());
            }
            else if (downloadFile.exists())
            {
                onComplete();
            }
            else
            {
                progressMessage = theme.getText("document-downloading");
                // The dialog also gets this screen, which implements OnCancelListener, so a cancel
                // arrives in onCancel.
                progressDialog = ProgressDialog.createAndShow(
                        progressMessage + "\n ", theme.getText("command-cancel"),this, config);
                // The download runs on the thread pool with this screen as its callback.
                downloadTask = new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        }
        else
        {
            openDocument();
        }
    }

    /**
     * Hides the thumbnails and page info after a layout change; either can still be null before
     * the first document opens.
     */
    @Override
    public void applyLayout(Size2 prevSize)
    {
        if (thumbView != null)
        {
            thumbView.setVisibility(View.INVISIBLE);
        }
        if (pageInfoView != null)
        {
            pageInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the clicked annotation's URI when it is non-blank and passes ByteUtils.isSafeUri.
     * Apart from that, when the viewer is in state 100 with a loaded page, it jumps to the
     * destination of the viewer's own selected annotation and clears the selection.
     */
    public void handleAnnotationClick(PdfPageItem host, Page.a_2 annotation)
    {
        if (annotation != null)
        {
            final String annotURI = Page.getAnnotURI(annotation.b.a, annotation.a);
            if (!StringUtils2.isBlank(annotURI) && ByteUtils.isSafeUri(annotURI))
            {
                Uri uri = Uri.parse(annotURI);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ClientProxy.getInstance().activity.startActivity(intent);
            }

            PDFViewer viewer = pdfViewer;
            if (viewer.state == 100)
            {
                PdfPageHolder holder = viewer.selectedItem.holder;
                if ((holder == null ? null : holder.page) != null)
                {
                    Page.a_2 selectedAnnot = viewer.selectedAnnot;
                    if (selectedAnnot != null)
                    {
                        // The jump reads viewer.selectedAnnot, not the argument; a negative
                        // destination skips the jump, but the selection is still cleared.
                        int annotDest = Page.getAnnotDest(selectedAnnot.b.a, selectedAnnot.a);
                        if (annotDest >= 0)
                        {
                            viewer.pdfRenderer.gotoPage(annotDest);
                        }
                        viewer.clearAnnotSelection();
                    }
                }
            }
        }
    }

    /**
     * Shows a status message and an underlined link under it; both views are created and styled
     * only once. infoView is added only for a non-blank message, linkView is always added, and the
     * click listener is set only when enableLink is true.
     */
    private void showDownloadStatus(String message, Orientation linkStyle, String linkText, boolean enableLink)
    {
        if (infoView == null)
        {
            infoView = ViewFactory.createTextView();
            ViewStyles.applyInnerPadding(infoView);
            ViewStyles.styleTextView(infoView, config.getTextStyle());
        }
        infoView.setText(message);
        if (!StringUtils2.isBlank(message))
        {
            container.addView(infoView);
        }

        SpannableString content = new SpannableString(linkText);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        if (linkView == null)
        {
            linkView = ViewFactory.createTextView();
            ViewStyles.applyInnerPadding(linkView);
            ViewStyles.styleText(linkView, linkStyle, (byte) 0, linkStyle.color);
        }
        linkView.setText(content);
        if (enableLink)
        {
            linkView.setOnClickListener(this);
        }
        container.addView(linkView);
    }

    /**
     * Maps the download URL to a cache file and lists it in tempFiles without creating it;
     * downloadURL must be set before the call.
     */
    private File getDownloadFile() throws Exception{
        File file;
        // The host is prefixed to the guessed file name, so two hosts serving the same file name
        // get different cache files. The same URL always maps to the same file, which is why
        // onRefresh can skip the download when this file already exists.
        String saveName = getDownloadURL().getHost() + "." + URLUtil.guessFileName(getDownloadURL().getPath(), null, null);
        // The cache directory follows the mode: external for the external-app path, internal for
        // the embedded viewer.
        if(!useInternalCache)
        {
            file = new File(getContext().getExternalCacheDir(), saveName);
        }
        else
        {
            file = new File(getContext().getCacheDir(), saveName);
        }
        // The file is listed before the path check, so it is tracked for cleanup even when the
        // method then throws; contains keeps a reload from listing it twice.
        if(!tempFiles.contains(file)) tempFiles.add(file);
        String path = file.getAbsolutePath();
        // The absolute path must contain the package name; otherwise the exception is thrown, and
        // callers treat that as a failed download.
        if(path.contains(getContext().getPackageName()))
        {
            return file;
        }
        throw new Exception("noPDF-Client requires external SDCARD to download external documents from the internet.");
    }

    /**
     * Reports only in external-app mode; with the internal cache it returns without reporting.
     */
    private void reportDownloadError(Exception e)
    {
        if(useInternalCache) return;
        appCallbacks.reportException(new CodedException((short) 294, "Error on downloading file from "+config.getReference()+": "+e.getMessage()));
    }

    /**
     * Shows a text message in place of the page view. removeView is called on this screen, which
     * is the container only in the special layout. The message view is reused until onRefresh
     * drops it.
     */
    private void showErrorMessage(String message)
    {
        removeView(pageLayout);
        if (messageView == null)
        {
            messageView = ViewFactory.createTextView();
            ViewStyles.applyInnerPadding(messageView);
            ViewStyles.styleTextView(messageView, config.getTextStyle());
        }
        messageView.setText(message);
        container.addView(messageView);
    }

    /**
     * Non-negative values show as percent. A negative value becomes kilobytes by negating it and
     * dividing by 100 and then by 1024, so -2048000 gives 20 kB. Updates stop once the dialog is
     * closed.
     */
    @Override
    public void onProgress(int progress)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            String progressText = progress >= 0 ? "" + progress + " %" : "" + (-progress / 100 / 1024) + " kB";
            progressDialog.updateTitle(progressMessage + "\n" + progressText, null);
        }
    }

    /**
     * Opens localPath in the embedded viewer, or hands it to another app, and then builds the
     * viewer views. onRefresh calls it for local documents, and onComplete calls it once the
     * download file is in place.
     */
    private void openDocument()
    {
        // if in URL mode, check here if the download file exists
        if (getDownloadURL() != null)
        {
            try
            {
                File file = getDownloadFile();
                if (file.exists())
                {
                    // A zero-length cache file counts as a failed download: it is deleted and the
                    // error is shown, and clearing localPath makes the blank-path check below
                    // return. The thrown exception only reaches reportDownloadError.
                    long length = file.length();
                    if (length == 0)
                    {
                        showErrorMessage(theme.getText("document-download-failed") + ": " + config.getReference());
                        file.delete();
                        localPath = null;
                        throw new Exception("Error accessing temporary file: " + file.getAbsolutePath());
                    }
                }
            }
            catch (Exception e)
            {
                reportDownloadError(e);
            }
        }
        if (StringUtils2.isBlank(localPath))
        {
            return;
        }

        // External-app mode shows a link for reopening and then opens the file right away, except
        // in the special layout, where only the link starts it.
        if (!useInternalCache)
        {
            showDownloadStatus("", config.getLinkStyle(), config.getLinkText(), true);
            if(!hasSpecialLayout)openWithExternalApp();
            return;
        }
        int errCode = 0;

        // release a previously opened document
        if (document != null)
        {
            if (document.a != 0)
            {
                Document.close(document.a);
            }
            document.a = 0;
            document.b = 0;
        }
        document = new Document();

        File encryptedFile;
        String path;
        try
        {
            path = localPath;
            // A .enc file is decrypted to the same path without .enc, for example /d/a.pdf.enc to
            // /d/a.pdf, and localPath then names that plain copy. After this block encryptedFile
            // holds the plain copy, or null when nothing was decrypted or decryption failed.
            if (path.endsWith(".enc"))
            {
                String tmpPath = path;
                encryptedFile = new File(tmpPath);
                tmpPath = encryptedFile.getAbsolutePath().replace(".enc", "");
                Context context = getContext();
                File file = new File(tmpPath);
                EncryptedFiles.decryptFile(context, encryptedFile, file, false);
                encryptedFile = file;
                localPath = encryptedFile.getAbsolutePath();
            }
            else
            {
                encryptedFile = null;
            }
        }
        catch (Exception ex)
        {
            encryptedFile = null;
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        try
        {
            path = localPath;
            String pass = config.getPassword();
            // Open results from -10 to 0 are taken as error codes and cleared from the document;
            // any other value is kept, and its page count goes into b. An exception during open
            // counts as -10.
            if (document.a == 0)
            {
                try
                {
                    document.a = Document.open(path, pass);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    document.a = -10;
                }
                long obj = document.a;
                if (obj <= 0 && obj >= -10)
                {
                    errCode = (int) obj;
                    document.a = 0;
                    document.b = 0;
                }
                else
                {
                    document.b = Document.getPageCount(obj);
                }
            }
            // The decrypted plain copy is deleted right after the open, so no plain file is left
            // on disk; localPath still names the deleted path.
            if (encryptedFile != null)
            {
                try
                {
                    encryptedFile.delete();
                }
                catch (Exception ex)
                {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
            }
        }
        catch (Exception ex)
        {
            errCode = -3;
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        switch (errCode)
        {
            case -10:
                showErrorMessage(theme.getText("document-access-denied"));
                break;
            case -3:
                showErrorMessage(theme.getText("document-invalid-damaged"));
                break;
            case -2:
                showErrorMessage(theme.getText("document-unknown-encryption"));
                break;
            case -1:
                showErrorMessage(theme.getText("document-password-invalid"));
                break;
        }
        // A code with no message in the switch, such as -5, still stops the method here without
        // any message.
        if (errCode != 0)
        {
            return;
        }

        Context context = getContext();
        // The toolbar is built once and reused; onRefresh only detaches it, so each open adds the
        // same instance again.
        if (showToolbar)
        {
            if (toolbarLayout == null)
            {
                toolbarLayout = new LinearLayout(getContext());
                toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
                toolbarLayout.setGravity(Gravity.CENTER_VERTICAL);
                ZenlaroCompoundButton searchButton = new ZenlaroCompoundButton(getContext());
                searchButton.setBackground(ViewFactory.createStateDrawable(dimensions.getBitmap(false), dimensions.getBitmap(true)));
                searchButton.setOnClickListener(new FocusResetClickListener(this));
                toolbarLayout.addView(searchButton);

                LinearLayout searchLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams paramsSearchLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 8F);
                searchLayout.setLayoutParams(paramsSearchLayout);

                SearchBarLayout searchView = createSearchView(context, this, false);
                searchView.removeViewAt(0);
                searchLayout.addView(searchView);
                // With auto-focus set, the search field takes focus as soon as the toolbar is
                // built.
                if (config.isAutoFocus())
                {
                    searchView.requestSearchFocus();
                }

                toolbarLayout.addView(searchLayout);
                ZenlaroCompoundButton actionButton = new ZenlaroCompoundButton(getContext());
                actionButton.setBackground(ViewFactory.createStateDrawable(dimensions.getBitmapAlt(false), dimensions.getBitmapAlt(true)));
                actionButton.setOnClickListener(new ActionClickListener(this));
                toolbarLayout.addView(actionButton);
            }
            container.addView(toolbarLayout);
        }

        // Each open inflates a new page layout in place of the one onRefresh removed; the viewer,
        // email button, thumbnails and page info all come from it.
        pageLayout = (RelativeLayout) ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.pdf_relative_layout, null);
        pdfViewer = pageLayout.findViewById(R.id.PDFView);
        pdfViewer.setPDFViewEventListener(this);
        emailButton = pageLayout.findViewById(R.id.sendEmailButton);
        Bitmap normal = (Bitmap)config.getIconSet().getIcon(false);
        Bitmap pressed = (Bitmap)config.getIconSet().getIcon(true);
        emailButton.setImageDrawable(ViewFactory.createStateDrawable(normal, pressed));
        // The mask clears the top bit of the color's alpha byte, so the button background is at
        // most about half opaque.
        emailButton.setBackgroundColor(config.getMetrics().getFill().getBlendedValue() & 0x7FFFFFFF);
        if(emailEnabled)
        {
            emailButton.setVisibility(View.VISIBLE);
        }
        else
        {
            emailButton.setVisibility(View.INVISIBLE);
        }
        // onTouch handles touches on the email button, both dragging it and detecting taps.
        emailButton.setOnTouchListener(this);

        thumbView = pageLayout.findViewById(R.id.PDFThumb);
        thumbView.setPDFViewEventListener(this);
        pageInfoView = pageLayout.findViewById(R.id.PDFPageInfo);
        ViewStyles.setTextGravity(pageInfoView, (byte) 2);
        ViewStyles.styleTextColor(pageInfoView, new Orientation((byte) 1, (byte) 1), -1);
        pageInfoView.setTextColor(-1);
        pageInfoView.setBackgroundColor(1610612736);
        // Thumbnail touches also go through onTouch, which restarts the hide timer before passing
        // them on.
        thumbView.setOnTouchListener(this);
        container.addView(pageLayout);
        thumbView.setVisibility(View.INVISIBLE);
        pageInfoView.setVisibility(View.INVISIBLE);
        // Shows page 0 in the viewer and loads thumbnails at the thumb view's current size,
        // scrolled to the first page.
        if (document != null)
        {
            pdfViewer.setDocument(document, 0);
            Document doc = document;
            thumbView.pageView.load(doc, 8, 0x60000000, thumbView);
            thumbView.pageView.owner = thumbView;
            thumbView.pageView.setSize(thumbView.getWidth(), thumbView.getHeight());
            thumbView.scrollToPage(0);
        }
    }

    /**
     * Page numbers arrive zero-based: page 2 of a 10-page document shows as 3/10.
     */
    public void updatePageInfo(int pageNumber)
    {
        if (pageInfoView != null)
        {
            pageInfoView.setText(theme.getText("document-page") + " " + (pageNumber + 1) + "/" + document.b);
            pageInfoView.invalidate();
        }
    }

    /**
     * Does nothing without a viewer or a non-blank search query; otherwise it passes 1 to
     * navigatePage and asks the viewer for focus.
     */
    public void focusDocument()
    {
        if (pdfViewer != null && !StringUtils2.isBlank(searchQuery))
        {
            pdfViewer.navigatePage(1);
            pdfViewer.findFocus();
        }
    }

    /**
     * Keeps the thumbnails and page text in step with the viewer; if the thumbnails are visible,
     * any pending hide is dropped and a new one is posted.
     */
    public void onPageChanged(int pageno)
    {
        thumbView.scrollToPage(pageno);
        updatePageInfo(pageno);
        if (thumbView.isShown())
        {
            hideHandler.removeMessages(2);
            android.os.Message msg = android.os.Message.obtain(hideHandler, 2);
            hideHandler.sendMessageDelayed(msg, 3000L);
        }
    }

    /** Pages render inside the viewer; the screen shows no progress for it. */
    public void onMarkerRenderStart()
    {
    }

    public void onMarkerRenderEnd()
    {
    }

    /** A link in the page text opens like a link annotation: only a safe URI is viewed. */
    public void onMarkerHitURLLink(String uri)
    {
        if (!StringUtils2.isBlank(uri) && ByteUtils.isSafeUri(uri))
        {
            ClientProxy.getInstance().activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    /**
     * Starts an external viewer for localPath through an ACTION_VIEW intent of type
     * application/pdf; a blank path does nothing.
     */
    private void openWithExternalApp()
    {
        if(StringUtils2.isBlank(localPath)) return;
        File file;
        if(config.isCopyRequired())
        {
            // The encrypted file goes to the other app decrypted. The fixed name means each copy
            // overwrites the previous one. It is added to tempFiles so cleanup deletes it.
            file = new File(getContext().getExternalCacheDir(), "tmpdocument.pdf");
            try
            {
                EncryptedFiles.decryptFile(getContext(), new File(localPath), file, false);
                tempFiles.add(file);
            }
            catch (Exception e)
            {
               Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        else
        {
            file = new File(localPath);
        }
        // The URI comes from ViewFactory.getFileUri, and FLAG_GRANT_READ_URI_PERMISSION lets the
        // receiving app read it.
        Uri fileUri = ViewFactory.getFileUri(getContext(), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/pdf");
        try
        {
            ClientProxy.getInstance().activity.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            Toast.makeText(getContext(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
            Log.e(TAG, Log.getStackTraceString(anfe));
        }
    }

    @Override
    public URL getDownloadURL()
    {
        return downloadURL;
    }

    /**
     * Gives the download a fresh empty cache file, deleting any older copy first; on failure it
     * reports (in external-app mode) and returns null.
     */
    @Override
    public FileOutputStream getOutputFile()
    {
        try
        {
            File file = getDownloadFile();
           if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            return new FileOutputStream(file);
        }
        catch (Exception e)
        {
            reportDownloadError(e);
        }
        return null;
    }

    @Override
    public RouteInfo getProxySettings()
    {
        return config.getProxySettings();
    }

    /**
     * Stores the query. If it is non-blank and a document is shown, it resets the viewer's
     * highlighter to search for it from the page at the viewer's origin, then calls focusDocument.
     * A blank query returns before the highlighter is touched.
     */
    @Override
    public void onSearchTextChanged(View view, String query)
    {
        searchQuery = query;
        if (StringUtils2.isBlank(query))
        {
            return;
        }
        if (pdfViewer != null)
        {
            PdfPageController renderer = pdfViewer.pdfRenderer;
            if (renderer.pages != null)
            {
                // hitTest(0, 0) gives the page at the viewer's top-left point, and that page
                // becomes the search start.
                int position = renderer.hitTest(0, 0).index;
                renderer.textHighlighter.clear();

                PdfTextHighlighter highlighter = renderer.textHighlighter;
                Document doc = renderer.document;
                highlighter.text = query;
                highlighter.pending = false;
                highlighter.ready = false;
                highlighter.document = doc;
                highlighter.selectionStart = position;
                // Page objects left from an earlier search are released and cleared before the new
                // search; selectionEnd -1 and length 0 reset the selection.
                if (highlighter.page != null)
                {
                    Page.b_2 charIndexer = highlighter.charIndexer;
                    if (charIndexer != null)
                    {
                        charIndexer.a();
                        highlighter.charIndexer = null;
                    }
                    highlighter.page.a();
                    highlighter.page = null;
                }
                highlighter.selectionEnd = -1;
                highlighter.selectionLength = 0;
            }

            focusDocument();
        }
    }

    /**
     * Runs when the progress dialog is cancelled: it deletes and removes the last file in
     * tempFiles, cancels the task and shows the cancelled status with a link. In URL mode
     * localPath is still null, so clicking the link reloads through onRefresh.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        File file = tempFiles.get(tempFiles.size() - 1);
        file.delete();
        tempFiles.remove(tempFiles.size() - 1);
        downloadTask.cancel(true);
        showDownloadStatus(theme.getText("document-download-cancelled"), config.getLinkStyle(), config.getLinkText(), true);
    }

    /**
     * Only linkView is handled: it reloads in embedded mode or when nothing is local yet, and
     * otherwise reopens the local file in another app.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            if (v.equals(linkView))
            {
                if (useInternalCache || StringUtils2.isBlank(localPath))
                {
                    onRefresh();
                }
                else
                {
                    openWithExternalApp();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Zeroing the margins puts the email button back at its layout position, undoing any drag.
        if (emailButton != null)
        {
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) emailButton.getLayoutParams();
            relParams.leftMargin = 0;
            relParams.topMargin = 0;
            relParams.rightMargin = 0;
            relParams.bottomMargin = 0;
            emailButton.setLayoutParams(relParams);
        }
    }


    /**
     * The email button is dragged by its margins and counts as a tap only if it moved at most 15
     * pixels on each axis; down at (100, 200) and up at (110, 205) is a tap, and a tap emails a
     * copy of the document. Any other view is the thumbnail strip: the hide timer restarts at 3
     * seconds and the event is passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(v == emailButton)
        {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // With leftMargin 40 and a press at X 140 the offset is 100, so a move to X
                    // 180 sets leftMargin to 80.
                    dragOffsetX = X - lParams.leftMargin;
                    dragOffsetY = Y - lParams.topMargin;
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    float touchUpX = event.getRawX();
                    float touchUpY = event.getRawY();
                    v.setPressed(false);
                    float dx = Math.abs(touchDownX - touchUpX);
                    float dy = Math.abs(touchDownY - touchUpY);
                    boolean click = dx > 15 || dy > 15 ? false : true;

                    if(click){
                        // The share name is the last path segment of localPath.
                        String name = localPath.substring(localPath.lastIndexOf("/") + 1);
                        // The file is copied under its own name into the app's files directory,
                        // and only if it is not already there; an encrypted one is decrypted from
                        // its reference (localPath names its deleted plain copy). cleanup deletes it.
                        String newPath = getContext().getFilesDir()+ "/" + name;
                        shareFile = new File(newPath);
                        if (!shareFile.exists()) {
                            try
                            {
                                if (config.isCopyRequired()) {
                                    EncryptedFiles.decryptFile(getContext(), new File(config.getReference()), shareFile, false);
                                } else {
                                    FileUtils.copyFile(new File(localPath), shareFile);
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                        }
                        try
                        {
                            // The copy is shared as a content URI from the app's FileProvider
                            // through a chooser; failures are only logged.
                            Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                            email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                            email.setType("plain/text");
                            Uri uri = FileProvider.getUriForFile(getContext(),"com.zenlaro.client.android.muve.street.app.fileprovider",shareFile);
                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            uris.add(uri);
                            email.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
                            ClientProxy.getInstance().activity.startActivity(Intent.createChooser(email, "Email:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        catch (Exception ignore)
                        {
                            Log.e(TAG, Log.getStackTraceString(ignore));
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.leftMargin = X - dragOffsetX;
                    layoutParams.topMargin = Y - dragOffsetY;
                    layoutParams.rightMargin = 0;
                    layoutParams.bottomMargin = 0;
                    v.setLayoutParams(layoutParams);
                    break;
            }
            // Returning true consumes every email-button event, so the button's own click handling
            // never sees them.
            return true;
        }
        else
        {
            hideHandler.removeMessages(2);
            android.os.Message msg = android.os.Message.obtain(hideHandler, 2);
            hideHandler.sendMessageDelayed(msg, 3000);
            return thumbView.onTouchEvent(event);
        }
    }

    @Override
    public void onShow()
    {
    }

    /**
     * Deletes shareFile and every file in tempFiles and cancels a running download at once. It
     * then posts the dialog dismissal, the closing of the viewer and thumbnails and the library
     * temp removal to the view's queue, so they run on the UI thread. tempFiles itself is not
     * emptied.
     */
    @Override
    public void cleanup()
    {
        try
        {
            if(shareFile != null && shareFile.exists())
            {
                shareFile.delete();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // Delete previously downloaded temp files
        try
        {
            for (int file = 0; file < tempFiles.size(); file++)
            {
                tempFiles.get(file).delete();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        if (downloadTask != null)
        {
            downloadTask.cancel(true);
        }
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                if (thumbView != null)
                {
                    if (thumbView.pageView != null)
                    {
                        thumbView.pageView.close();
                    }
                }
                if (pdfViewer != null)
                {
                    pdfViewer.closeDocument();
                }
                Global.RemoveTmp();
            }
        });
    }

    @Override
    public void onHide()
    {

    }

    @Override
    public void onResumeScreen()
    {

    }

    @Override
    public Object getEventData()
    {
        return null;
    }

    /**
     * Runs when the cache file is ready, after a download or straight from onRefresh when the file
     * already exists; it dismisses the progress dialog, points localPath at the cache file and
     * opens it.
     */
    @Override
    public void onComplete()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        try
        {
            File file = getDownloadFile();
            localPath = file.getAbsolutePath();
            openDocument();
        }
        catch (Exception e)
        {
            reportDownloadError(e);
        }
        // Drop the oldest temp file once the cached files exceed 100 MB in total
        long size = 0;
        for (File next : tempFiles)
        {
            size += next.length();
        }
        // Each call drops at most one file, the first in tempFiles; 60 MB plus 50 MB is over the
        // limit, so the 60 MB file goes.
        if (size > 0x6400000 && tempFiles.size() > 0)
        {
            tempFiles.get(0).delete();
            tempFiles.remove(0);
        }
    }

    @Override
    public boolean isScrollable()
    {
        return false;
    }

    @Override
    public boolean hasFooter()
    {
        return true;
    }

    @Override
    public void release()
    {

    }

    /**
     * Returns true whatever the flag, with no other action.
     */
    @Override
    public boolean handleBack(boolean closenotmoveback)
    {
        return true;
    }

    @Override
    public void onSwitchViewClick()
    {

    }

}
