/*
 * Builds a popup menu for one chat item from a bit mask of requested actions and reports the
 * chosen action to a listener. Callers set the tag and the listener, call addButtons with the OR
 * of the BTN_ flags, then show the menu. addButtons tests the flags in a fixed order, and
 * addMenuItem adds one item per flag. Each item's id is the flag value itself, so a click can hand
 * that id straight back as the button type.
 */
package com.belrazo.binder.ui.chat;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;

public class ChatPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * Each flag is a distinct power of two, so flags can be combined with | and tested with &; the
     * flag value also becomes the menu item id.
     */
    public static final int BTN_SHARE = 1;
    public static final int BTN_COPY = 2;
    public static final int BTN_DELETE = 4;
    public static final int BTN_ANNOTATE = 8;
    public static final int BTN_NOTE = 32;
    public static final int BTN_COMMENT = 16;
    public static final int BTN_EDIT = 1024;
    public static final int BTN_MEET = 64;
    public static final int BTN_ROTATE = 256;
    public static final int BTN_DOWNLOAD = 512;
    public static final int BTN_TODO = 128;
    public static final int BTN_SAVE_TO_ALBUM = 2048;
    public static final int BTN_PIN = 4096;
    public static final int BTN_FAVORITE = 8192;
    public static final int BTN_PLAY = 16384;
    public static final int BTN_COPY_ADDRESS = 32768;

    /**
     * The tag is handed back unchanged with every click. The favorite and pin items appear only
     * when it is a DecoratedFeed.
     */
    private Object tag = null;
    private OnPopupButtonsListener listener = null;

    public ChatPopupMenu(View anchor) {
        super(anchor.getContext(), anchor);
        setOnMenuItemClickListener(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(OnPopupButtonsListener listener) {
        this.listener = listener;
    }

    /**
     * Menu order follows this sequence of checks, not the flag values: buttons = BTN_SHARE |
     * BTN_DELETE (1 | 4 = 5) shows Share, then Delete. Favorite and pin read the tag here, so
     * setTag must be called first.
     */
    public void addButtons(int buttons) {
        if ((buttons & BTN_FAVORITE) != 0) {
            // add menu item for favorite
            addMenuItem(BTN_FAVORITE);
        }

        if ((buttons & BTN_COPY_ADDRESS) != 0) {
            addMenuItem(BTN_COPY_ADDRESS);
        }

        if ((buttons & BTN_SHARE) != 0) {
            addMenuItem(BTN_SHARE);
        }

        if ((buttons & BTN_COPY) != 0) {
            addMenuItem(BTN_COPY);
        }

        if ((buttons & BTN_SAVE_TO_ALBUM) != 0) {
            addMenuItem(BTN_SAVE_TO_ALBUM);
        }

        // The to-do item also needs branding that allows to-dos; the flag alone is not enough.
        if ((buttons & BTN_TODO) != 0 && Branding.getInstance().hasTodo()) {
            // add menu item for todo
            addMenuItem(BTN_TODO);
        }

        // Download is offered only when the device's download manager is enabled.
        if ((buttons & BTN_DOWNLOAD) != 0 && UIDevice.isDownloadManagerEnabled(ApplicationDelegate.getContext())) {
            // add menu item for download
            addMenuItem(BTN_DOWNLOAD);
        }

        if ((buttons & BTN_PIN) != 0) {
            // add menu item for pin
            addMenuItem(BTN_PIN);
        }

        if ((buttons & BTN_DELETE) != 0) {
            addMenuItem(BTN_DELETE);
        }

        if ((buttons & BTN_ANNOTATE) != 0) {
            addMenuItem(BTN_ANNOTATE);
        }

        if ((buttons & BTN_EDIT) != 0) {
            addMenuItem(BTN_EDIT);
        }

        if ((buttons & BTN_COMMENT) != 0) {
            addMenuItem(BTN_COMMENT);
        }

        if ((buttons & BTN_MEET) != 0) {
            addMenuItem(BTN_MEET);
        }

        if ((buttons & BTN_ROTATE) != 0) {
            addMenuItem(BTN_ROTATE);
        }

        if ((buttons & BTN_PLAY) != 0) {
            // add menu item for play
            addMenuItem(BTN_PLAY);
        }
    }

    /**
     * Every item uses group 0 and order 0, so items appear in the order they were added. Favorite
     * and pin add nothing unless the tag is a DecoratedFeed.
     */
    private void addMenuItem(int buttonType) {
        switch (buttonType) {
            case BTN_FAVORITE: {
                if (tag instanceof DecoratedFeed) {
                    DecoratedFeed feed = (DecoratedFeed) tag;
                    // The label toggles: a feed that is already a favorite gets Unfavorite, any
                    // other feed gets Favorite.
                    int resid = feed.getOriginalFeed().isFavorite() ?
                            R.string.Unfavorite : R.string.Favorite;
                    super.getMenu().add(0, BTN_FAVORITE, 0, resid);
                }
            }
            break;
            case BTN_SHARE: {
                super.getMenu().add(0, BTN_SHARE, 0, R.string.Share);
            }
            break;
            case BTN_COPY: {
                // The copy flag is labelled Forward when the enable_forward feature flag is on and
                // Copy to otherwise. The item id stays BTN_COPY either way, so listeners see the
                // same button type.
                boolean forwardEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_forward);
                int resid = forwardEnabled ? R.string.Forward : R.string.Copy_to;
                super.getMenu().add(0, BTN_COPY, 0, resid);
            }
            break;

            case BTN_SAVE_TO_ALBUM: {
                super.getMenu().add(0, BTN_SAVE_TO_ALBUM, 0, R.string.Save_to_Album);
            }
            break;

            case BTN_DELETE: {
                super.getMenu().add(0, BTN_DELETE, 0, R.string.Delete);
            }
            break;
            case BTN_ANNOTATE: {
                super.getMenu().add(0, BTN_ANNOTATE, 0, R.string.Annotation);
            }
            break;
            case BTN_EDIT: {
                super.getMenu().add(0, BTN_EDIT, 0, R.string.Edit);
            }
            break;
            case BTN_COMMENT: {
                super.getMenu().add(0, BTN_COMMENT, 0, R.string.Comments);
            }
            break;
            case BTN_MEET: {
                super.getMenu().add(0, BTN_MEET, 0, R.string.Meet);
            }
            break;
            case BTN_TODO: {
                super.getMenu().add(0, BTN_TODO, 0, R.string.Add_a_To_Do);
            }
            break;

            case BTN_DOWNLOAD: {
                super.getMenu().add(0, BTN_DOWNLOAD, 0, R.string.Download);
            }
            break;

            case BTN_PIN: {
                if (tag instanceof DecoratedFeed) {
                    DecoratedFeed feed = (DecoratedFeed) tag;
                    // As with favorite, a feed that is already pinned gets the unpin label.
                    int resid = feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder;
                    super.getMenu().add(0, BTN_PIN, 0, ApplicationDelegate.getString(resid));
                }
            }
            break;
            case BTN_ROTATE: {
                super.getMenu().add(0, BTN_ROTATE, 0, R.string.Rotate);
            }
            break;

            case BTN_PLAY: {
                super.getMenu().add(0, BTN_PLAY, 0, R.string.Play);
            }
            break;

            case BTN_COPY_ADDRESS: {
                super.getMenu().add(0, BTN_COPY_ADDRESS, 0, R.string.copy_address);
            }
            break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (listener != null) {
            listener.onButtonClick(menuItem.getItemId(), tag);
        }
        return true;
    }

    /**
     * Receives the BTN_ flag of the chosen item and the tag set on the menu.
     */
    public interface OnPopupButtonsListener {
        void onButtonClick(int buttonType, Object tag);
    }
}
