/*
 * Single place where SDK code obtains backend interactors, so the choice of implementation is kept
 * in one class. Most make methods return a new instance on every call. The profile and capability
 * methods return their implementations' getInstance result. The categories method returns one
 * instance cached here. Each caller of a fresh kind holds its own object, as SignFileRepoImpl does
 * with its file-folder interactor, while every caller of the categories method holds the same one.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;

/**
 * Makes the interactors that the SDK's repos and controllers work through.
 */
public class InteractorFactory {
    /**
     * Created during class initialization, so getInstance needs no locking.
     */
    private static final InteractorFactory INSTANCE = new InteractorFactory();
    /**
     * Created on the first request and never reset in this class, so it lasts as long as the
     * factory.
     */
    private UserCategoriesInteractor categoriesInteractor;

    public static InteractorFactory getInstance() {
        return INSTANCE;
    }

    public LoginInteractor makeLoginInteractor() {
        return new LoginInteractorImpl();
    }

    public MyProfileInteractor makeMyProfileInteractor() {
        // Returns the implementation's own getInstance result rather than a new object, so every
        // profile caller gets what that method hands out.
        return MyProfileInteractorImpl.getInstance();
    }

    public UserCapInteractor makeUserCapInteractor() {
        // Like the profile method, this defers to the implementation's getInstance instead of
        // constructing.
        return UserCapInteractorImpl.getInstance();
    }

    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    public BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    public BinderFileFolderInteractor makeBinderFileFolderInteractor() {
        // A new interactor per call. SignFileRepoImpl asks once, nulls its copy after cleanup and
        // asks again when next needed.
        return new BinderFileFolderInteractorImpl();
    }

    public FileImportInteractor makeFileImportInteractor() {
        return new FileImportInteractorImpl();
    }

    public MemberProfileInteractor makeMemberProfileInteractor() {
        return new MemberProfileInteractorImpl();
    }

    public MyTodoListInteractor makeMyTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    public TodoProfileInteractor makeTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * One categories interactor for all callers: the category repo sets its listener, subscribes
     * and cleans up through separate calls.
     */
    public synchronized UserCategoriesInteractor makeUserCategoriesInteractor() {
        // The method is synchronized, so the null check and the creation happen together. Two
        // threads asking at once still end up with a single instance.
        if (categoriesInteractor == null) {
            categoriesInteractor = new UserCategoriesInteractorImpl();
        }
        return categoriesInteractor;
    }

    public UserContactsInteractor makeUserContactsInteractor() {
        return new UserContactsInteractorImpl();
    }

    public UserTeamsInteractor makeUserTeamsInteractor() {
        return new UserTeamsInteractorImpl();
    }
}
