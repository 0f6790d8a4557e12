/*
 * Declares everything done on one BinderPage. init binds the page and an OnBinderPageCallback. The
 * subscribe methods deliver the page's elements, comments and activities, and the remaining
 * methods create, update and delete elements, signature elements and comments, rotate and rename
 * the page, replace its vector, and take or release its editor role. Results of actions come
 * through Interactor.Callback, and the page's changes come through the OnBinderPageCallback as
 * lists of what was created, updated or deleted.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;
import java.util.List;

/**
 * One page: its elements, comments, activities, editor lock and signature elements.
 */
public interface PageProfileInteractor {
    /**
     * Takes the page and the listener for its change events.
     */
    void init(BinderPage page, OnBinderPageCallback callback);
    void subscribe();
    void subscribeElements(Interactor.Callback<List<BinderPageElement>> callback);
    void subscribeComments(Interactor.Callback<List<BinderComment>> callback);
    /**
     * Activities differ from elements and comments in taking the forFirstPage flag.
     */
    void subscribeActivities(boolean forFirstPage, Interactor.Callback<List<BinderFeed>> callback);
    void deleteElement(BinderPageElement element, Interactor.Callback<Void> callback);
    void deleteElements(List<BinderPageElement> elements, Interactor.Callback<Void> callback);
    /**
     * Four overloads of createElement: just the SVG tag, then an int type added, then one resource
     * name and path, then lists of names and paths. Each one passes the created element to the
     * callback.
     */
    void createElement(String svgTag, Interactor.Callback<BinderPageElement> callback);
    void createElement(String svgTag, int type, Interactor.Callback<BinderPageElement> callback);
    void createElement(String svgTag, int type, String resName, String resPath, Interactor.Callback<BinderPageElement> callback);
    void createElement(String svgTag, int type, List<String> resNames, List<String> resPaths, Interactor.Callback<BinderPageElement> callback);
    /**
     * Signature elements have their own create, update and delete, and are assigned to or
     * unassigned from a member.
     */
    void createSignatureElement(String svgTag, int type, Interactor.Callback<BinderPageElement> callback);
    /**
     * Resources come as two lists, names and paths, as in the list overload of createElement.
     */
    void updateSignatureElement(BinderPageElement element, String svgTag, List<String> resNames, List<String> resPaths, Interactor.Callback<Void> callback);
    void deleteSignatureElements(List<BinderPageElement> elements, Interactor.Callback<Void> callback);
    void assignSignatureElementTo(BinderPageElement element, UserObject member, Interactor.Callback<Void> callback);
    void unassignSignatureElement(BinderPageElement element, Interactor.Callback<Void> callback);
    /**
     * signElementOffline and signElement take the same arguments, with the signature resource as a
     * single name and path.
     */
    void signElementOffline(BinderSignatureElement element, String svgTag, String res_name, String res_path, Interactor.Callback<Void> callback);
    void signElement(BinderSignatureElement element, String svgTag, String res_name, String res_path, Interactor.Callback<Void> callback);
    /**
     * Both updateElement overloads return the element through the callback, while
     * updateSignatureElement returns nothing.
     */
    void updateElement(BinderPageElement element, String svgTag, Interactor.Callback<BinderPageElement> callback);
    void updateElement(BinderPageElement element, String svgTag, List<String> resNames, List<String> resPaths, Interactor.Callback<BinderPageElement> callback);
    /**
     * The callback gets the created BinderComment.
     */
    void createComment(String text, String path, long duration, Interactor.Callback<BinderComment> callback);
    void updateComment(BinderComment comment, String text, Interactor.Callback<Void> callback);
    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);
    /**
     * The angle is given as a long.
     */
    void rotate(long degree, Interactor.Callback<Void> callback);
    /**
     * The boolean feed is passed along with the new vector's file path.
     */
    void updateVector(String filePath, boolean feed, Interactor.Callback<Void> callback);
    /**
     * requestPageEditor and removePageEditor take and give back the page's editor role.
     */
    void requestPageEditor(Interactor.Callback<Void> callback);
    void removePageEditor(Interactor.Callback<Void> callback);
    void rename(String name, Interactor.Callback<Void> callback);
    void cleanup();
    /**
     * Turns a member into a BinderSignee, returned through the callback.
     */
    void createSignee(UserObject member, Interactor.Callback<BinderSignee> callback);

    /**
     * Elements, comments and activities each have created, updated and deleted events carrying a
     * list. The page itself has vector-updated, updated and deleted events, which carry nothing.
     */
    interface OnBinderPageCallback {
        void onPageElementsCreated(List<BinderPageElement> binderPageElements);

        void onPageElementsUpdated(List<BinderPageElement> binderPageElements);

        void onPageElementsDeleted(List<BinderPageElement> binderPageElements);

        void onPageVectorUpdated();

        void onPageUpdated();

        void onPageDeleted();

        void onPageCommentsCreated(List<BinderComment> binderComments);

        void onPageCommentsUpdated(List<BinderComment> binderComments);

        void onPageCommentsDeleted(List<BinderComment> binderComments);

        void onPageActivitiesCreated(List<BinderFeed> binderFeeds);

        void onPageActivitiesUpdated(List<BinderFeed> binderFeeds);

        void onPageActivitiesDeleted(List<BinderFeed> binderFeeds);
    }
}
