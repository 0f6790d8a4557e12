package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class BaseToDoRepo {
    private static final String logTag = MyTodoRepoImpl.class.getSimpleName();

    /**
     * One binder interactor per repo instance. Every operation reuses it to load the chat's binder
     * before changing the item, and cleanup releases it.
     */
    private BinderInteractor binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();

    /**
     * Package-private, so code in this package can use the repo's existing binder interactor
     * instead of making another one.
     */
    BinderInteractor getBinderInteractor() {
        return binderInteractor;
    }

    /**
     * Sets or clears the flag on the item according to isFlag. On success apiCallback.onCompleted
     * receives null, and on any failure it receives an SDK error code and message.
     */
    public void flagTodo(Todo item, boolean isFlag, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "flagTodo() called with: isFlagged = {}, apiCallback = {}", isFlag, apiCallback);

        // Each call gets its own profile interactor bound to this item's BinderTodo, so concurrent
        // calls on different items do not share item state here.
        final TodoProfileInteractor interactor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        BinderTodo itemImpl = ((TodoImpl) item).getBinderTodo();
        interactor.init(itemImpl, null);

        // The binder is looked up by the item's chat id and must load before markFlagged runs. The
        // loaded BinderObject itself is not used further.
        UserBinderUtils.loadBinder(binderInteractor, item.getChat().getId(), new ApiCallback<BinderObject>() {

            @Override
            public void onCompleted(BinderObject data) {
                interactor.markFlagged(isFlag, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        // The interactor's result is cast to Void, so only null is expected here,
                        // and the caller is always given null.
                        onFlagSuccess((Void) data);
                    }

                    public void onFlagSuccess(Void result) {
                        Log.i(logTag, "flagTodo: success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "flagTodo: marFlagged onError() called with: errorCode = {}, message = {}", errorCode, message);
                        // The interactor's raw code is mapped to an SDK code, and the message is
                        // derived from that SDK code. The interactor's own message is therefore
                        // only logged and never reaches the caller.
                        int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                        apiCallback.onError(sdkErrCode, sdkErrMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The binder failed to load, so markFlagged is never called. The error goes
                // through the same SDK code conversion.
                Log.e(logTag, "flagTodo: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                apiCallback.onError(sdkErrCode, sdkErrMsg);
            }
        });
    }

    /**
     * Same path as flagTodo, with markCompleted(isComplete) as the change sent once the binder has
     * loaded.
     */
    public void completeTodo(Todo item, boolean isComplete, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "completeTodo() called with: isCompleted = {}, apiCallback = {}", isComplete, apiCallback);

        final TodoProfileInteractor interactor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        BinderTodo itemImpl = ((TodoImpl) item).getBinderTodo();
        interactor.init(itemImpl, null);

        UserBinderUtils.loadBinder(binderInteractor, item.getChat().getId(), new ApiCallback<BinderObject>() {

            @Override
            public void onCompleted(BinderObject data) {
                interactor.markCompleted(isComplete, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        onCompleteSuccess((Void) data);
                    }

                    public void onCompleteSuccess(Void result) {
                        Log.i(logTag, "completeTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "completeTodo: onError() called with: errorCode = {}, message = {}", errorCode, message);
                        int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                        apiCallback.onError(sdkErrCode, sdkErrMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "completeTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                apiCallback.onError(sdkErrCode, sdkErrMsg);
            }
        });
    }

    /**
     * Same load-then-change path as the other operations, with no state argument. The interactor's
     * deleteTodo runs only after the chat's binder loads.
     */
    public void deleteTodo(Todo item, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "deleteTodo() called with apiCallback = {}", apiCallback);

        final TodoProfileInteractor interactor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        BinderTodo itemImpl = ((TodoImpl) item).getBinderTodo();
        interactor.init(itemImpl, null);

        UserBinderUtils.loadBinder(binderInteractor, item.getChat().getId(), new ApiCallback<BinderObject>() {

            @Override
            public void onCompleted(BinderObject data) {
                interactor.deleteTodo(new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        onDeleteSuccess((Void) data);
                    }

                    public void onDeleteSuccess(Void result) {
                        Log.i(logTag, "deleteTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "deleteTodo: onError() called with: errorCode = {}, message = {}", errorCode, message);
                        int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                        apiCallback.onError(sdkErrCode, sdkErrMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                apiCallback.onError(sdkErrCode, sdkErrMsg);
            }
        });
    }

    /**
     * The null check makes repeated calls harmless: the first call releases the interactor and
     * clears the field, and later calls do nothing.
     */
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }
}
