/*
 * Static helpers over BinderPage: capability checks by page type, default and display names,
 * lookup of a geo-location address from page tags, and rendering a page to a Bitmap. Rendering
 * runs from renderPage to drawAnnotations to drawElement. The background or a blank white sheet is
 * drawn first, then each element's SVG markup is parsed and drawn onto the same canvas, and the
 * result is rotated last. isReady decides whether a background can be decoded at all, and
 * isDrawable decides whether elements are painted on it. createWhiteboardHolder supplies a sized
 * white placeholder, which showOriginalResource uses while Glide loads a downloaded original into
 * an ImageView.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.widget.ImageView;

import com.am.svg.SvgElement;
import com.am.svg.SvgImage;
import com.am.svg.parser.SvgParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class BinderPageUtil {
    private static final String logTag = BinderPageUtil.class.getSimpleName();

    /**
     * Only static methods are offered, so instances are not created.
     */
    private BinderPageUtil() {

    }
    /**
     * create a white board holder drawable
     */
    public static Drawable createWhiteboardHolder(BinderPage page) {
        ShapeDrawable drawable;
        if (page == null) {
            drawable = null;
        } else {
            drawable = new ShapeDrawable(new RectShape());
            drawable.setPadding(new Rect());
            int width = (int) page.getWidth();
            int height = (int) page.getHeight();
            // When either page dimension is zero or negative, the intrinsic size is left untouched
            // and only padding and colour are set.
            if (height > 0 && width > 0) {
                // Index 0 of MAX_IMG_SIZE_PAGE_THUMBNAIL is compared with the width and index 1
                // with the height. A page under both limits keeps its own size.
                if (height < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]
                        && width < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                    drawable.setIntrinsicWidth(width);
                    drawable.setIntrinsicHeight(height);
                } else {
                    // Larger pages are fitted inside the limit box and keep their aspect ratio. A
                    // page that is relatively taller than the box is pinned to the height limit,
                    // otherwise it is pinned to the width limit. With limits of 200 wide and 300
                    // high, a 1000x2000 page has 2.0 > 1.5, so it becomes 300 high and
                    // 300*1000/2000 = 150 wide. Multiplying before dividing keeps the integer
                    // result exact.
                    if (((float) height / width) > ((float) AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] / AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0])) {
                        drawable.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] * width
                                / height);
                        drawable.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]);
                    } else {
                        drawable.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]);
                        drawable.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0] * height
                                / width);
                    }
                }
            }
            // Opaque white in ARGB, so the holder shows as a blank sheet.
            drawable.getPaint().setColor(0xffffffff);
        }

        return drawable;
    }

    public static boolean isAnnotationAvailable(BinderPage page) {
        boolean result = false;
        if (page != null) {
            int type = page.getType();
            // Any type not listed here, including unknown values, allows annotation. A null page
            // gives false.
            boolean disabled = type == 70 ||
                    type == 40 ||
                    type == 60 ||
                    type == 30 ||
                    type == 80 ||
                    type == 90;
            String fileName = page.getOriginalDocumentName();
            // Type 20 is blocked only when its original document name ends in .eml or .html. Other
            // type 20 pages stay annotatable.
            if (type == 20) {
                if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".eml") || fileName.endsWith(".html"))) {
                    disabled = true;
                }
            }
            result = !disabled;
        }
        return result;
    }

    public static boolean isLaserAvailable(BinderPage page) {
        boolean result = false;
        if (page != null) {
            int type = page.getType();
            // Same blocked set as for annotation, except that type 20 is always blocked here,
            // whatever its document name.
            boolean disabled =  type == 70 ||
                    type == 40 ||
                    type == 60 ||
                    type == 20 ||
                    type == 30 ||
                    type == 80 ||
                    type == 90;
            result = !disabled;
        }
        return result;
    }

    public static boolean canRotate(BinderPage page) {
        boolean result = false;
        if (page != null) {
            int type = page.getType();
            // Adds type 0 to the laser's blocked set.
            boolean disabled =  type == 70 ||
                                type == 0 ||
                                type == 40 ||
                                type == 60 ||
                                type == 20 ||
                                type == 30 ||
                                type == 80 ||
                                type == 90;
            // GIF pages cannot be rotated
            if (page.isGif()) {
                disabled = true;
            }
            result = !disabled;
        }
        return result;
    }

    /**
     * True only when the list is non-empty and every page has the same type as the first one seen,
     * so a single page gives true. A value of -1 marks that no type has been recorded yet.
     */
    public static boolean canOpenIn(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return false;
        }
        int preType = -1;
        for (BinderPage page:pages) {
            if (preType == -1) {
                preType = page.getType();
            } else {
                if (preType != page.getType()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean canSaveToAlbum(BinderPage page) {
        boolean result = false;
        if (page != null) {
            int type = page.getType();
            // Only these six types may be saved. Every other type, and a null page, gives false.
            if (type == 10 || type == 30
                    || type == 70
                    || type == 50
                    || type == 20
                    || type == 0
                    ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A null or empty list gives false, and one page that fails the single-page check makes the
     * whole list fail.
     */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return false;
        }
        for (BinderPage p: pages) {
            if (!canSaveToAlbum(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether any of the pages carries annotation elements.
     */
    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, List<BinderPage> pages) {
        if (pages != null) {
            for (BinderPage page : pages) {
                // Relies on each page's own stored element count through hasElements and stops at
                // the first page that has any.
                if (hasElements(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasElements(BinderPage page) {
        return page != null && page.getElementCount() > 0;
    }

    public static String getGeoLocationAddress(BinderPage page) {
        String result = null;
        // Only type 90 pages are looked at. The geo_location tag holds JSON, and its address entry
        // is returned. A missing tag map, an empty tag or a null parse result is logged and gives
        // null.
        if (page != null && page.getType() == 90) {
            Map<String, String> pageTags = page.getPageTags();
            if (pageTags == null) {
                Log.e(logTag, "page.getPageTags() null ");
            } else {
                String geoLocation = pageTags.get("geo_location");
                if (TextUtils.isEmpty(geoLocation)) {
                    Log.e(logTag, "getLocation() geoLocation null ");
                } else {
                    Map<String, Object> map = JSONUtil.parse(geoLocation);
                    if (map == null) {
                        Log.e(logTag, "getLocation() map null ");
                    } else {
                        // The address entry must be a String or absent, otherwise the cast throws.
                        result = (String) map.get("address");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Types 20 and 70 both map to the Note string. Any type not listed gives an empty string, and
     * a null page gives an empty string too.
     */
    public static String getDefaultFileName(BinderPage page) {
        if (page == null) {
            return "";
        } else {
            String fileName = "";
            int type = page.getType();
            if (type == 60) {
                fileName = ApplicationDelegate.getString(R.string.Web_Page);
            } else if (type == 0) {
                fileName = ApplicationDelegate.getString(R.string.Whiteboard);
            } else if (type == 20) {
                fileName = ApplicationDelegate.getString(R.string.Note);
            } else if (type == 10) {
                fileName = ApplicationDelegate.getString(R.string.Image_File);
            } else if (type == 30) {
                fileName = ApplicationDelegate.getString(R.string.Video_File);
            } else if (type == 50) {
                fileName = ApplicationDelegate.getString(R.string.PDF_File);
            } else if (type == 70) {
                fileName = ApplicationDelegate.getString(R.string.Note);
            }
            return  fileName;
        }

    }

    public static void onCopyAddress(BinderPage page) {
        if (page != null) {
            String address = BinderPageUtil.getGeoLocationAddress(page);
            // Nothing is copied and no toast is shown when the page has no address.
            if (address != null) {
                ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
            }
        }
    }

    /**
     * A page takes its name from its owning file, with no fallback to a default name. A page
     * without a file, null, or any other entity type gives null.
     */
    public static String getPageName(EntityBase entity) {
        String fileName = null;
        if (entity == null) {
            fileName = null;
        } else if (entity instanceof BinderPage) {
            BinderFile file = ((BinderPage)entity).getFile();
            if (file != null) {
                fileName = file.getName();
            }
        } else if (entity instanceof BinderFile) {
            fileName = ((BinderFile) entity).getName();
        }
        return fileName;
    }

    public static Bitmap renderPage(PageElementsDataProvider dataProvider, BinderPage page, boolean withAnnotation) {
        if (dataProvider == null || page == null) {
            return null;
        }
        Bitmap drawingCache = null;

        // Type 0 starts from a blank white bitmap at page size. Every other type decodes its
        // background file scaled to page size, but only when the path is set and isReady agrees,
        // otherwise the result is null.
        if (page.getType() == 0) {
            try {
                drawingCache = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(), Bitmap.Config.ARGB_8888);
                drawingCache.eraseColor(Color.WHITE);
                drawingCache = drawAnnotations(drawingCache, dataProvider, page, withAnnotation);
            } catch (Throwable throwable) {
                Log.e(logTag, "Error when draw image.{}", throwable);
                drawingCache = null;
            }
        } else {
            String path = page.getBackgroundPath();
            if (!TextUtils.isEmpty(path) && isReady(page)) {
                try {
                    drawingCache = ImageResizer.decodeFile(path, (int) page.getWidth(), (int) page.getHeight(), true);
                    // drawAnnotations may return a different, rotated bitmap, so the reference is
                    // reassigned.
                    drawingCache = drawAnnotations(drawingCache, dataProvider, page, withAnnotation);
                } catch (Throwable throwable) {
                    Log.e(logTag, "Error when draw image.{}", throwable);
                    drawingCache = null;
                }
            }
        }

        return drawingCache;
    }

    /**
     * Elements are drawn only when requested and only for types 0, 10 and 50. Rotation is applied
     * after the elements are drawn: a turned page gives a turned copy, which is returned.
     */
    private static Bitmap drawAnnotations(Bitmap drawingCache, PageElementsDataProvider dataProvider,
            BinderPage page, boolean withAnnotation) {
        if (drawingCache != null && page != null && dataProvider != null) {
            Canvas canvas = new Canvas(drawingCache);
            if (BinderPageUtil.isDrawable(page) && withAnnotation) {
                List<BinderPageElement> elements = dataProvider.getPageElements(page);
                if (elements != null) {
                    for (BinderPageElement e : elements) {
                        drawElement(canvas, e);
                    }
                }
            }
            // now, we need rotate the bitmap if necessary
            long rotation = page.getRotation() % 360L;
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // Builds a new filtered bitmap from the rotation matrix. For 90 or 270 degrees its
                // width and height come out swapped compared with the source.
                drawingCache = Bitmap.createBitmap(drawingCache, 0, 0, drawingCache.getWidth(), drawingCache.getHeight(), matrix, true);
            }
        }
        return drawingCache;
    }

    private static void drawElement(Canvas canvas, BinderPageElement celement) {
        if (celement != null) {
            try {
                // Each element stores its drawing as an SVG tag. The tag is parsed and each child
                // element draws itself onto the shared canvas.
                SvgImage image = SvgParser.parse(celement.getSvgTag());
                List<SvgElement> elements = image.getElements();
                for (SvgElement newElement: elements) {
                    newElement.draw(canvas);
                }
            } catch (XmlPullParserException e) {
                // A parse or read failure only prints the stack trace. Drawing continues with the
                // caller's next element.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isReady(BinderPage page) {
        boolean result = true;
        if (page == null) {
            result = false;
        } else {
            // Types 10 and 50 need a background path, and types 20, 30, 40 and 70 need a non-empty
            // vector path. Every other type counts as ready by default, and a null page is not
            // ready.
            switch (page.getType()) {
                case 10:
                case 50:
                    if (org.apache.commons.lang3.StringUtils.isEmpty(page.getBackgroundPath())) {
                        result = false;
                    }
                    break;
                case 20:
                case 30:
                case 40:
                case 70:
                    String value = page.getVectorPath();

                    result = value != null && !value.isEmpty();
                    break;
            }
        }
        return result;
    }

    public static boolean isDrawable(BinderPage page) {
        boolean result = false;
        if (page != null) {
            // Elements are painted only on pages of types 0, 10 and 50.
            switch (page.getType()) {
                case 0:
                case 10:
                case 50:
                    result = true;
                    break;
            }
        }
        return result;
    }

    public static String getGeoLocationFileDefaultName(ImageProcessor.BitmapInfo bitmapInfo, Context context) {
        String title = null;
        // bitmapInfo.tags must be non-null. A missing tag, a null parse result or an empty address
        // falls back to the Location string in square brackets.
        String geoLocation = bitmapInfo.tags.get("geo_location");
        if (geoLocation != null) {
            Map<String, Object> map = JSONUtil.parse(geoLocation);
            if (map != null) {
                title = (String) map.get("address");
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = "[" + context.getString(R.string.Location) + "]";
        }
        return title;
    }

    public static boolean isFirstPage(BinderPage page) {
        boolean result = true;
        // A page with no owning file counts as a first page. The page itself must be non-null.
        BinderFile file = page.getFile();
        if (file != null) {
            BinderPage firstPage = file.getFirstPage();
            result = isSameBinderPage(page, firstPage);
        }
        return result;

    }

    public static boolean isSameBinderPage(BinderPage page1, BinderPage page2) {
        boolean result = false;
        if (page2 != null && page1 != null) {
            // The same object always matches. Otherwise both ids must be non-empty and equal, so
            // two different objects with empty ids never match.
            if (page1 == page2) {
                result = true;
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(page1.getId()) &&
                    !org.apache.commons.lang3.StringUtils.isEmpty(page2.getId())) {
                result = page1.getId().equals(page2.getId());
            }
        }
        return result;
    }

    public static void showOriginalResource(final BinderPage page, final ImageView view) {
        // Nothing is loaded until the download reports completion. Progress updates and errors are
        // ignored, so the view keeps whatever it already showed.
        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long current, long total) {

            }

            @Override
            public void onComplete(String reqId, String path) {
                Drawable placeHolder = createWhiteboardHolder(page);
                // The downloaded file at path is decoded as a GIF, with the whiteboard holder
                // shown while it loads.
                RequestBuilder<GifDrawable> builder = Glide.with(ApplicationDelegate.getContext())
                        .asGif()
                        .load(path);
                // Disk caching is off, while the PageThumbKey signature ties the cached result to
                // this page.
                builder = builder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                builder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerInside().placeholder(placeHolder))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(view);

            }

            @Override
            public void onError(String requestId, int errorCode, String errorMsg) {

            }
        });
    }
}
