/*
 * Wraps a binder folder, file or page, or stands in for a synthetic row such as a folder header,
 * file header, placeholder, file section or sign folder, so that one list type can describe every
 * row of a file view. The static factories set the row-kind flags and the display name. The wrap
 * methods store the entity and decide whether it is uploadable. Most queries, such as
 * getUpdatedTime, getThumbnailPath, getPage, isDeleted and the progress methods, branch on the
 * runtime class of the source and fall back to a neutral value for other sources. A file section
 * row keeps a map of the BinderFile rows placed under it, and each file row can point back to its
 * section row.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.BinderFileUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The decorator of BinderFile/BinderPage for File View
 */
@SuppressWarnings("rawtypes")
public class DecoratedFile<T extends EntityBase> {

    /**
     * Row-kind flags set only by the static factories; a plainly wrapped entity has all of them
     * false.
     */
    private boolean folderHeader;
    private boolean fileHeader;
    private boolean fileSection;
    private boolean placeholder;
    /**
     * Set by wrap for every BinderFile and for pages of certain types; isFileUploading requires
     * it.
     */
    private boolean uploadable;
    private boolean showSignIndicator;
    private boolean viewModeIconVisible;
    // Whether the DecoratedFile is a folder
    private boolean folder;

    private String name;
    private T source;
    private int flagColor;

    /**
     * The value -1 means no local time was set, so getUpdatedTime falls back to the source's own
     * time.
     */
    private long localModifiedDate = -1;
    /**
     * Read by getUpdatedTime only when this row is the sign folder.
     */
    private long lastSignModifiedTime;

    /**
     * Links a file row back to the section row it is listed under.
     */
    private DecoratedFile fileSectionHeader;

    /**
     * Rows listed under this section, keyed by their source id. Only BinderFile sources are
     * stored, and a second row with the same id replaces the first.
     */
    private Map<String, DecoratedFile> sectionFiles = new HashMap<>();

    private DecoratedFile() {
    }

    private DecoratedFile(String name) {
        // the display name of the header
        this.name = name;
    }

    public static DecoratedFile newFolderHeader(String headerName) {
        DecoratedFile folderHeader = new DecoratedFile(headerName);
        folderHeader.folderHeader = true;
        folderHeader.setFolder(true);
        return folderHeader;
    }

    public static DecoratedFile newFileHeader(String headerName) {
        DecoratedFile fileHeader = new DecoratedFile(headerName);
        fileHeader.fileHeader = true;
        fileHeader.setFolder(false);
        return fileHeader;
    }

    public static DecoratedFile newFolderHolder(String holderText) {
        DecoratedFile folderHolder = new DecoratedFile(holderText);
        folderHolder.setFolder(true);
        folderHolder.placeholder = true;
        return folderHolder;
    }

    public static DecoratedFile newFileSection(String title) {
        DecoratedFile fileSection = new DecoratedFile(title);
        fileSection.setFolder(false);
        fileSection.fileSection = true;
        return fileSection;
    }

    /**
     * The sign folder is marked by a new BinderFolder whose id is "sign_folder". isSignFolder
     * recognises the row by that id alone.
     */
    public static DecoratedFile newSignFolder(String folderName) {
        DecoratedFile signFolder = new DecoratedFile(folderName);
        signFolder.setFolder(true);

        BinderFolder sign_folder = new BinderFolder();
        sign_folder.setId("sign_folder");
        signFolder.source = sign_folder;
        return signFolder;
    }

    public DecoratedFile getFileSection() {
        return this.fileSectionHeader;
    }

    public void setFileSection(final DecoratedFile fileSectionHeader) {
        this.fileSectionHeader = fileSectionHeader;
    }

    /**
     * Only rows whose source is a BinderFile are tracked. Null rows, folders, pages and headers
     * are ignored.
     */
    public void addFileToSection(final DecoratedFile file) {
        if (file != null) {
            EntityBase object = file.getSource();
            if ((object instanceof BinderFile)) {
                sectionFiles.put(object.getId(), file);
            }
        }
    }

    public void removeFileFromSection(final DecoratedFile file) {
        if (file != null) {
            EntityBase object = file.getSource();
            if ((object instanceof BinderFile)) {
                sectionFiles.remove(object.getId());
            }
        }
    }

    /**
     * Counts only BinderFile rows added through addFileToSection.
     */
    public boolean hasFilesInSection() {
        return !sectionFiles.isEmpty();
    }

    public void setLocalModifiedDate(long localModifiedDate) {
        this.localModifiedDate = localModifiedDate;
    }

    /**
     * True if this DecoratedFile is a folder header.
     */
    public boolean isFolderHeader() {
        return this.folderHeader;
    }

    /**
     * True if this DecoratedFile is a file header.
     */
    public boolean isFileHeader() {
        return this.fileHeader;
    }

    /**
     * True if this DecoratedFile is a placeholder.
     */
    public boolean isPlaceholder() {
        return this.placeholder;
    }

    public boolean isFileSection() {
        return this.fileSection;
    }

    /**
     * Whether the folder is sign folder.
     */
    public boolean isSignFolder() {
        // Compares the source id with the marker set by newSignFolder; a null source or a null id
        // gives false.
        return source != null && source.getId() != null && source.getId().equals("sign_folder");
    }

    /**
     * Whether the file is sign file.
     */
    public boolean isSignFile() {
        return source != null && (source instanceof SignatureFile);
    }

    /**
     * Whether the sign file is signed.
     */
    public boolean isSignedFile() {
        // Only a SignatureFile whose sign status equals 30 counts. Any other status, or a source
        // of another type, gives false.
        return isSignFile() && ((SignatureFile) source).getSignStatus() == 30;
    }

    public boolean isShowSignIndicator() {
        return showSignIndicator;
    }

    public void setShowSignIndicator(boolean showSignIndicator) {
        this.showSignIndicator = showSignIndicator;
    }

    public long getLastSignModifiedTime() {
        return lastSignModifiedTime;
    }

    public void setLastSignModifiedTime(long lastSignModifiedTime) {
        this.lastSignModifiedTime = lastSignModifiedTime;
    }

    public void setViewModeIconVisible(boolean viewModeIconVisible) {
        this.viewModeIconVisible = viewModeIconVisible;
    }

    public boolean isViewModeIconVisible() {
        return viewModeIconVisible;
    }

    public int getFlagColor() {
        return flagColor;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    /**
     * Folders are never marked uploadable, so isFileUploading is always false for them.
     */
    public static DecoratedFile wrap(BinderFolder folder) {
        if (folder == null) {
            return null;
        }

        DecoratedFile file = new DecoratedFile();
        file.setFolder(true);
        file.source = folder;
        return file;
    }

    public static DecoratedFile wrap(BinderFile file) {
        if (file == null) {
            return null;
        }

        DecoratedFile decoratedFile = new DecoratedFile();

        decoratedFile.source = file;
        decoratedFile.uploadable = true;

        return decoratedFile;
    }
    
    /**
     * Only pages of type 10, 30, 40, 50 or 70 are marked uploadable; other page types never report
     * as uploading.
     */
    public static DecoratedFile wrap(BinderPage page) {
        if (page == null) {
            return null;
        }

        DecoratedFile decoratedFile = new DecoratedFile();

        decoratedFile.source = page;
        int type = decoratedFile.getPageType();
        if (type == 10 || type == 40
                || type == 50 || type == 30
                || type == 70) {
            decoratedFile.uploadable = true;
        }

        return decoratedFile;
    }
    
    /**
     * Order of precedence: the sign folder's last sign time, then a local time if one was set,
     * then the folder's or file's own time. Pages and header rows without a local time give 0. For
     * example, a wrapped BinderFile after setLocalModifiedDate(5000) returns 5000 whatever the
     * file's own time is.
     */
    public long getUpdatedTime() {
        if (isSignFolder()) {
            return lastSignModifiedTime;
        }
        if (localModifiedDate != -1) {
            return localModifiedDate;
        }
        if (source instanceof BinderFolder) {
            return ((BinderFolder) source).getUpdatedTime();
        } else if (source instanceof BinderFile) {
            return ((BinderFile) source).getUpdatedTime();
        }
        return 0;
    }

    /**
     * A file uses the thumbnail of its first page and gives null if it has no pages. A page uses
     * its own thumbnail. Folders and header rows give null.
     */
    public String getThumbnailPath() {
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            BinderPage page = file.getFirstPage();
            if (page != null) {
                return page.getThumbnailPath();
            }
        } else if (source instanceof BinderPage) {
            return ((BinderPage) source).getThumbnailPath();
        }

        return null;
    }

    /**
     * Only BinderFile sources have an original resource; every other source gives null.
     */
    public BinderResource getOriginalResource() {
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            return file.getOriginalResource();
        }
        return null;
    }

    public T getSource() {
        return source;
    }

    public boolean isFolder() {
        return this.folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /**
     * Returns the display name.
     */
    public String getName() {
        // Header, placeholder, section and sign folder rows carry their own name. Wrapped entities
        // have none, so their name comes from the source unless setName was called.
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return BinderFileUtil.getFileName(source);
        }
    }

    /**
     * Sets the display name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Any source that is not a BinderPage, including null, reports type 1.
     */
    public int getPageType() {
        if (!(source instanceof BinderPage)) {
            return 1;
        }

        return ((BinderPage) source).getType();
    }

    /**
     * True only while an uploadable file or page has not yet reached the server.
     */
    public boolean isFileUploading() {
        return uploadable && isLocalOnly();
    }

    /**
     * A source that is neither a page nor a file counts as local only. This has no effect on
     * isFileUploading, because such rows are never marked uploadable.
     */
    private boolean isLocalOnly() {
        boolean localOnly = true;
        if (source instanceof BinderPage) {
            localOnly = !((BinderPage) source).isServerPage();
        } else if (source instanceof BinderFile) {
            localOnly = !((BinderFile) source).isServerFile();
        }

        return localOnly;
    }

    /**
     * Relies on the source's equals method; a null source never matches.
     */
    public boolean isSame(T entity) {
        return source != null && source.equals(entity);
    }

    /**
     * A file is done once it is on the server or its convert status equals 30. Every non-file
     * source counts as done.
     */
    public boolean isProgressDone() {
        boolean progressDone = true;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            progressDone = file.isServerFile() || file.getConvertStatus() == 30;
        }

        return progressDone;
    }


    /**
     * Non-file sources report 100, the same value as a finished file.
     */
    public float getTotalProgress() {
        float progress = 100f;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            progress = file.getTotalProgress();
        }

        return progress;
    }


    /**
     * A file is represented by its first page. Folders and header rows give null.
     */
    public BinderPage getPage() {

        BinderPage page = null;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            page = file.getFirstPage();
        } else if (source instanceof BinderPage) {
            page = (BinderPage) source;
        }

        return page;
    }

    public boolean isDeleted() {
        if (source instanceof BinderFile) {
            return ((BinderFile) source).isDeleted();
        }

        if (source instanceof BinderPage) {
            return ((BinderPage) source).isDeleted();
        }

        if (source instanceof BinderFolder) {
            return ((BinderFolder) source).isDeleted();
        }

        return false;
    }

    /**
     * Moves a timestamp to the first millisecond of its month in the default time zone. For
     * example, 15 March 14:30:05.123 becomes 1 March 00:00:00.000.
     */
    public static long toMinMonthDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

}
