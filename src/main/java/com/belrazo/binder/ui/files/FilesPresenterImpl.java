/*
 * Shows a binder's folders, files, pages and signature files in a FilesView, and turns view
 * actions into interactor requests. initialize creates two long-lived interactors and registers on
 * the event bus. onViewCreate loads the binder and opens the first folder, and cleanup undoes all
 * of this. Most action methods build a short-lived BinderFileFolderInteractor on
 * binderInteractor.getBinder(), so they need initialize to have run and cleanup not to have run
 * since. Change callbacks are filtered to the shown folder before they reach the view. Bus events
 * carry copy, move and email requests whose items were stored earlier by setters or by share
 * results.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Acts as the presenter, as both listeners handed to the long-lived interactor in initialize, and
 * as the data provider for files and page elements.
 */
public class FilesPresenterImpl extends
		MvpPresenterBase<FilesView, BinderObject> implements FilesPresenter,
		BinderFileFolderInteractor.OnBinderFileFolderCallback,
		BinderFileFolderInteractor.OnSignatureFileCallback, FilesDataProvider,
		PageElementsDataProvider {

	private static final String TAG = FilesPresenterImpl.class.getSimpleName();

	/**
	 * Created in initialize and given this presenter as both listener arguments. openFolder
	 * subscribes on it again on every navigation. It is null after cleanup.
	 */
	private BinderFileFolderInteractor fileFolderInteractor;
	/**
	 * Loads the binder and its members in onViewCreate. Its getBinder() feeds the short-lived
	 * interactors that the action methods build.
	 */
	private BinderInteractor binderInteractor;
	private FilesView view;
	/**
	 * The folder being shown; null stands for the top level, whose items have a null parent in
	 * isInCurrentFolder. The change callbacks compare against it.
	 */
	private BinderFolder currentFolder;
	/**
	 * Copied from the binder in initialize. It is used to load the binder and as the path segment
	 * in both download URLs.
	 */
	private String objectId;
	/**
	 * These hold the latest lists delivered by the subscriptions started in openFolder. openFolder
	 * clears them first, then hands whatever they hold to setListItems.
	 */
	private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
	private AtomicReference<List<BinderFile>> currentFiles = new AtomicReference<>();
	/**
	 * Pending items for a copy or move. The setters store them, and the matching bus event in
	 * onSubscribeEvent consumes them. Each is set back to null once its request ends or cannot
	 * start.
	 */
	private List<BinderFile> copiedFiles;
	private List<BinderPage> copiedPages;
	private List<BinderFile> movedFiles;
	private List<BinderPage> movedPages;
	/**
	 * What the last successful share covered. The share callbacks clear all three and refill one
	 * of them, and the email action with type 3 sends exactly these lists.
	 */
	private List<BinderFile> sharedFiles = new ArrayList<>();
	private List<BinderFolder> sharedFolders = new ArrayList<>();
	private List<BinderPage> sharedPages = new ArrayList<>();
	private BinderObject binderObject;

	/**
	 * Signature summary for the top level. openFolder resets it and recomputes it, then passes it
	 * to setListItems.
	 */
	private boolean hasPendingSignatures;
	private boolean needsMySignature;
	private long latestSignatureUpdateTime;

	/**
	 * The last element list answered to getPageElements, shared by all of its calls whatever page
	 * they ask for.
	 */
	private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

	/**
	 * Converted PDF of the last signature file passed to shareFile. The email action with type 2
	 * sends its link and then clears it.
	 */
	private BinderResource pendingPdfResource;

	@Override
	public BinderFolder getCurrentFolder() {
		return currentFolder;
	}

	/**
	 * Must run before onViewCreate and any action method, because both interactors are created
	 * here. Passing this twice makes the presenter the listener for file/folder changes and for
	 * signature file changes.
	 */
	@Override
	public void initialize(BinderObject binderObject) {
		// 1.register
		BusProvider.getInstance().register(this);
		this.binderObject = binderObject;

		// 2.make interactor
		fileFolderInteractor = new BinderFileFolderInteractorImpl();

		fileFolderInteractor
				.init(binderObject, FilesPresenterImpl.this, this);

		binderInteractor = new BinderInteractorImpl();

		objectId = binderObject.getObjectId();
	}

	@Override
	public void setCopiedFiles(List<BinderFile> files) {
		copiedFiles = files;
	}

	@Override
	public void setCopiedPages(List<BinderPage> pages) {
		copiedPages = pages;
	}

	@Override
	public void setMovedFiles(List<BinderFile> files) {
		movedFiles = files;
	}

	@Override
	public void setMovedPages(List<BinderPage> pages) {
		movedPages = pages;
	}

	/**
	 * Releases both interactors, empties the state and then leaves the bus, so no more
	 * ActionEvents arrive. After this, methods that use binderInteractor or the shared lists would
	 * meet nulls, so only a new initialize should follow.
	 */
	@Override
	public void cleanup() {
		if (fileFolderInteractor != null) {
			fileFolderInteractor.cleanup();
			fileFolderInteractor = null;
		}
		if (binderInteractor != null) {
			binderInteractor.cleanup();
			binderInteractor = null;
		}
		currentFolder = null;
		objectId = null;
		subFolders.set(null);
		currentFiles.set(null);
		copiedFiles = null;
		copiedPages = null;
		movedFiles = null;
		movedPages = null;
		sharedFiles = null;
		sharedPages = null;
		sharedFolders = null;
		pageElements.set(null);
		// unregister
		BusProvider.getInstance().unregister(FilesPresenterImpl.this);
	}

	/**
	 * Shows progress and starts the binder load. The success callback opens currentFolder, which
	 * is null on a first load, and openFolder hides the progress again when the view is present.
	 * Members are subscribed right after, so membership changes reach onBinderMembersUpdated.
	 */
	@Override
	public void onViewCreate(FilesView view) {
		this.view = view;
		this.view.showProgress();
		binderInteractor
				.init(new BinderInteractor.OnBinderCallback() {
					@Override
					public void onBinderLoadSuccess(boolean isCache) {
						// A cached or fresh load both reopen the same folder, which rebuilds its
						// subscriptions and list.
						openFolder(currentFolder);
					}

					@Override
					public void onBinderLoadFailed(int errorCode,
							String errorMessage) {

					}

					@Override
					public void onBinderUpToDate() {

					}

					@Override
					public void onBinderMembersCreated(List<BinderMember> list) {

					}

					// Reloads only when a signing folder is shown and the updated members include
					// the current user. One match is enough, hence the break. Other updates are
					// ignored.
					@Override
					public void onBinderMembersUpdated(List<BinderMember> list) {
						if (currentFolder != null
								&& currentFolder.isSignFolder()) {
							for (BinderMember member : list) {
								if (member.isMyself()) {
									reloadCurrentFolder();
									break;
								}
							}
						}
					}

					@Override
					public void onBinderUpToDateFailed(int errorCode,
							String errorMessage) {

					}

					@Override
					public void onBinderMembersDeleted(List<BinderMember> list) {

					}

					@Override
					public void onBinderThumbnailUpdated() {

					}

					@Override
					public void onBinderUpdated() {

					}

					@Override
					public void onBinderDeleted() {

					}

					@Override
					public void onBinderMemberTyping(BinderMember member,
							long timestamp) {

					}

					@Override
					public void onBinderLoadError(int errorCode,
							String errorMessage) {

					}
				});
		binderInteractor.load(objectId, null);
		binderInteractor.subscribeMembers(null);
	}

	/**
	 * Only detaches the view. Subscriptions and the bus registration stay until cleanup, and
	 * callbacks that arrive meanwhile skip their view calls.
	 */
	@Override
	public void onViewDestroy() {

		this.view = null;
	}

	/**
	 * Creates the folder under currentFolder and, on success, navigates into it. Does nothing once
	 * cleanup has cleared the interactor, and a failure only hides the progress.
	 */
	@Override
	public void createFolder(String folderName) {
		if (fileFolderInteractor != null) {
			if (view != null) {
				view.showProgress();
			}

			fileFolderInteractor.createFolder(folderName, currentFolder,
					new Interactor.Callback<BinderFolder>() {
						@Override
						public void onCompleted(BinderFolder binderFolder) {
							this.handleCreatedFolder(binderFolder);

						}

						public void handleCreatedFolder(
								BinderFolder binderFolder) {
							if (view != null) {
								view.hideProgress();
							}
							openFolder(binderFolder);
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							Log.e(TAG,
									"onError(), errorCode={}, message={}",
									errorCode, errorMessage);
							if (view != null) {
								view.hideProgress();
							}
						}
					});
		}

	}

	/**
	 * Switches to folder and rebuilds the list. The view is told first and both lists are cleared.
	 * Then either the signature file subscription starts (signing folder, footer hidden) or the
	 * sub-folder and file subscriptions start (any other folder, footer shown). The signature
	 * summary is reset and, at the top level only, recomputed from a second signature
	 * subscription. Finally setListItems gets whatever the atomic references hold when execution
	 * reaches that call; deliveries after that only update the references.
	 */
	@Override
	public void openFolder(final BinderFolder folder) {
		// Kept so that notifyFolderChanged can compare the previous folder with the new one.
		final BinderFolder oldFolder = currentFolder;
		currentFolder = folder;
		if (view != null) {
			view.navigateTo(folder);
			view.notifyFolderChanged(oldFolder, folder);
		}

		// Cleared before subscribing, so no list from the previous folder can reach setListItems
		// below.
		subFolders.set(null);
		currentFiles.set(null);
		if (folder != null && folder.isSignFolder()) {
			if (view != null) {
				view.showFooter(false);
				view.beforeFolderOpened(folder);
			}
			fileFolderInteractor.subscribeSignatureFiles(
					new Interactor.Callback<List<SignatureFile>>() {
						@Override
						public void onCompleted(List<SignatureFile> files) {
							handleSignatureFileList(files);
						}

						public void handleSignatureFileList(
								List<SignatureFile> files) {
							// Drops signature files whose status is 10 and keeps the rest. For
							// three files with statuses 10, 20 and 10, only the one with 20 is
							// listed.
							List<BinderFile> results = new ArrayList<>();
							for (SignatureFile sign : files) {
								if (sign.getSignStatus() != 10)
									results.add(sign);
							}
							currentFiles.set(results);
						}

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG,
									"subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}",
									errorCode, message);
						}
					});
		} else {
			if (view != null) {
				view.showFooter(true);
				view.beforeFolderOpened(null);
			}
			// Sub-folders and files arrive through separate subscriptions, so either reference may
			// be filled before the other.
			fileFolderInteractor.subscribeSubFolders(currentFolder,
					new Interactor.Callback<List<BinderFolder>>() {
						@Override
						public void onCompleted(List<BinderFolder> binderFolders) {
							this.handleSubFolders(binderFolders);
						}

						public void handleSubFolders(
								List<BinderFolder> binderFolders) {
							subFolders.set(binderFolders);
						}

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}",
									errorCode, message);
						}
					});
			fileFolderInteractor.subscribeSubFiles(currentFolder,
					new Interactor.Callback<List<BinderFile>>() {
						@Override
						public void onCompleted(List<BinderFile> binderFiles) {
							this.handleSubFiles(binderFiles);
						}

						public void handleSubFiles(List<BinderFile> binderFiles) {
							currentFiles.set(binderFiles);
						}

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG,
									"subscribeSubFiles(), errorCode={}, message={}",
									errorCode, message);
						}
					});
		}
		// Reset on every open, so a summary from an earlier top-level visit does not carry over
		// into a sub-folder.
		hasPendingSignatures = false;
		needsMySignature = false;
		latestSignatureUpdateTime = 0;
		// Only the top level shows the signature summary, so only there is a subscription started
		// to compute it.
		if (folder == null) {
			fileFolderInteractor.subscribeSignatureFiles(
					new Interactor.Callback<List<SignatureFile>>() {
						@Override
						public void onCompleted(List<SignatureFile> files) {
							handleSignatureFileUpdates(files);
						}

						public void handleSignatureFileUpdates(
								List<SignatureFile> files) {
							if (files == null || files.isEmpty()) {
								return;
							}
							// Example: three files with updated times 5, 9 and 7 and statuses 20,
							// 10 and 20, where only the third file's current signee is the user.
							// The first file sets pending. The second raises the latest time to 9.
							// The third sets needsMySignature and stops the loop, so files after a
							// match never raise latestSignatureUpdateTime.
							for (SignatureFile file : files) {
								if (file.getUpdatedTime() > latestSignatureUpdateTime) {
									latestSignatureUpdateTime = file
											.getUpdatedTime();
								}
								if (file.getSignStatus() != 10) {
									hasPendingSignatures = true;
								}
								// The null check on getCurrentSignee keeps a file with no current
								// signee from throwing. getActor() is used without a check.
								if (file.getSignStatus() == 20
										&& file.getCurrentSignee() != null
										&& file.getCurrentSignee().getActor()
												.isMyself()) {
									needsMySignature = true;
									break;
								}
							}
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
						}

					});
		}
		// An empty signing folder sends the user back to the top level through a recursive call.
		// That call takes the else branch because folder is then null. The emptiness test sees
		// only what currentFiles holds at this moment.
		if (view != null) {
			view.hideProgress();
			if (currentFolder != null && currentFolder.isSignFolder()
					&& (currentFiles.get() == null || currentFiles.get().isEmpty())) {
				openFolder(null);
			} else
				view.setListItems(subFolders.get(), currentFiles.get(),
						hasPendingSignatures, needsMySignature,
						latestSignatureUpdateTime);
		}

	}

	@Override
	public void addTodoItem(String todoName,
			final Interactor.Callback<BinderTodo> callback) {
		BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
		todoListInteractor.init(binderInteractor.getBinder(), null);
		todoListInteractor.createTodo(todoName, null, callback);
	}

	/**
	 * Attaches the given entities as references of binderTodo. Success is ignored here and an
	 * error is only logged.
	 */
	@Override
	public void addTodoAttachments(BinderTodo binderTodo,
			List<EntityBase> entityBaseList) {
		TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
		todoProfileInteractor.init(binderTodo, null);
		todoProfileInteractor.createReferences(entityBaseList,
				new Interactor.Callback<Void>() {
					@Override
					public void onCompleted(Void aVoid) {
						this.handleResult(aVoid);
					}

					public void handleResult(Void aVoid) {
					}

					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG,
                                "createReferences(), errorCode={}, message={}",
								errorCode, message);
					}
				});
	}

	/**
	 * Like the other action methods, this builds its own interactor on the loaded binder with no
	 * listeners. It updates nothing on success and only logs a failure. The shown list changes
	 * only when a change callback such as onBinderFoldersDeleted reports the deletion.
	 */
	@Override
	public void deleteFolder(BinderFolder folder) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.deleteFolder(folder, true, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
                this.handleResult(aVoid);
            }

			public void handleResult(Void aVoid) {
            }

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "deleteFolder(), errorCode={}, message={}",
						errorCode, message);
			}
		});
	}

	/**
	 * Chooses the path from the first element only. If that element is a SignatureFile, just that
	 * one file is deleted through binderInteractor and the rest of the list is not sent. Otherwise
	 * the whole list goes to deleteFiles, and a null list takes this second path.
	 */
	@Override
	public void deleteFiles(List<BinderFile> files) {
		if (files != null && files.get(0) instanceof SignatureFile) {
			binderInteractor.deleteSignatureFile(files.get(0),
					new Interactor.Callback<Void>() {
						@Override
						public void onCompleted(Void response) {
							this.handleResult(response);
						}

						public void handleResult(Void response) {
						}

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG,
									"deleteSignatureFile - onError() called with: errorCode = {}, message = {}",
									errorCode, message);
						}
					});
		} else {
			BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
			interactor.init(binderInteractor.getBinder(), null, null);
			interactor.deleteFiles(files,new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
                this.handleResult(aVoid);
            }

			public void handleResult(Void aVoid) {
            }

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "deleteFiles(), errorCode={}, message={}",
						errorCode, message);
			}
		});
		}
	}

	/**
	 * At the top level currentFolder is null, so there is no parent to open and nothing happens.
	 */
	@Override
	public void backToParentFolder() {
		if (currentFolder != null) {
			openFolder(currentFolder.getParent());
		}
	}

	/**
	 * Keeps the extension by appending it. Renaming a file whose extension is "pdf" to "summary"
	 * sends "summary.pdf". With an empty extension the name is sent as typed.
	 */
	@Override
	public void renameFile(BinderFile file, String fileName) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.renameFile(file,
				!StringUtils.isEmpty(file.getExtension()) ? fileName + "."
						+ file.getExtension() : fileName,
				new Interactor.Callback<Void>() {
					@Override
					public void onCompleted(Void aVoid) {
						this.handleResult(aVoid);
					}

					public void handleResult(Void aVoid) {
                    }

					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG, "renameFile(), errorCode={}, message={}",
								errorCode, message);
					}
				});
	}

	@Override
	public void renameFolder(BinderFolder folder, String folderName) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.renameFolder(folder, folderName,
				new Interactor.Callback<Void>() {
					@Override
					public void onCompleted(Void aVoid) {
						this.handleResult(aVoid);
					}

					public void handleResult(Void aVoid) {
                    }

					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG, "renameFolder(), errorCode={}, message={}",
								errorCode, message);

					}
				});
	}

	/**
	 * Calls cancelButtonPressed on the view before the request, then merges the files into one
	 * named fileName. A failure is only logged.
	 */
	@Override
	public void mergeFiles(List<BinderFile> files, String fileName) {
		if (view != null) {
			view.cancelButtonPressed();
		}
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.mergeFiles(files, fileName, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
                this.handleResult(aVoid);
            }

			public void handleResult(Void aVoid) {
            }

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "mergeFiles(), errorCode={}, message={}",
						errorCode, message);
			}
		});
	}

	/**
	 * Requests a public view URL for the folder. On success the shared lists are reset to hold
	 * only this folder, which is what a later type 3 email action sends. If the view is gone when
	 * the answer arrives, the lists are left as they were and nothing is shown.
	 */
	@Override
	public void shareFolder(final BinderFolder folder) {
		if (view != null) {
			view.showProgress();
		}
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.requestPublicViewUrl(folder,
				new OnRequestPublicViewUrlCallback() {
					@Override
					public void onRequestPublicViewUrlSuccess(String viewUrl,
							String pictureUrl, String downloadUrl) {
						if (view != null) {
							view.hideProgress();

							sharedFolders.clear();
							sharedFiles.clear();
							sharedPages.clear();
							sharedFolders.add(folder);
							view.onFileFolderRequestPublicViewUrlSuccess(
									folder, viewUrl, pictureUrl, downloadUrl);
						}

					}

					@Override
					public void onRequestPublicViewUrlFailed(int code,
							String message) {
						Log.e(TAG, "requestPublicViewUrl(), code={}, message={}",
								code, message);
						if (view != null) {
							view.hideProgress();
							view.onFileFolderRequestPublicViewUrlFailed(folder,
									code, message);
						}

					}
				});
	}

	@Override
	public void shareFile(final BinderFile file) {
		// A signature file is shared through its converted PDF, which is kept in
		// pendingPdfResource for the type 2 email action. This path shows no progress and leaves
		// the shared lists untouched. A failure is only logged, without telling the view.
		if (file instanceof SignatureFile) {
			pendingPdfResource = ((SignatureFile) file).getConvertedPdf();
			binderInteractor.fetchPublicViewUrl(pendingPdfResource,
					new OnRequestPublicViewUrlCallback() {
						@Override
						public void onRequestPublicViewUrlSuccess(
								String viewUrl, String pictureUrl,
								String downloadUrl) {
							if (view != null) {
								view.onFileFolderRequestPublicViewUrlSuccess(file,
										viewUrl, pictureUrl, downloadUrl);
							}
						}

						@Override
						public void onRequestPublicViewUrlFailed(int code,
								String message) {
							Log.e(TAG,
									"onRequestPublicViewUrlFailed() called with: code = {}, message = {}",
									code, message);
						}
					});
		} else {
			if (view != null) {
				view.showProgress();
			}
			BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
			interactor.init(binderInteractor.getBinder(), null, null);
			interactor.requestPublicViewUrl(file,
					new OnRequestPublicViewUrlCallback() {
						@Override
						public void onRequestPublicViewUrlSuccess(
								String viewUrl, String pictureUrl,
								String downloadUrl) {
							if (view != null) {
								view.hideProgress();

								sharedFolders.clear();
								sharedFiles.clear();
								sharedPages.clear();
								sharedFiles.add(file);
								view.onFileFolderRequestPublicViewUrlSuccess(
										file, viewUrl, pictureUrl, downloadUrl);
							}
						}

						@Override
						public void onRequestPublicViewUrlFailed(int code,
								String message) {
							Log.e(TAG, "requestPublicViewUrl(), code={}, message={}",
									code, message);
							if (view != null) {
								view.hideProgress();
								view.onFileFolderRequestPublicViewUrlFailed(
										file, code, message);
							}
						}
					});
		}
	}

	/**
	 * Same flow as shareFolder but for several files. Here the files go in the first argument and
	 * no pages are passed.
	 */
	@Override
	public void shareFiles(final List<BinderFile> files) {
		if (view != null) {
			view.showProgress();
		}
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.requestPublicViewUrl(files, null,
				new OnRequestPublicViewUrlCallback() {
					@Override
					public void onRequestPublicViewUrlSuccess(String viewUrl,
							String pictureUrl, String downloadUrl) {
						if (view != null) {
							view.hideProgress();

							sharedFolders.clear();
							sharedFiles.clear();
							sharedPages.clear();
							sharedFiles.addAll(files);
							view.onFileFolderRequestPublicViewUrlSuccess(files,
									viewUrl, pictureUrl, downloadUrl);
						}

					}

					@Override
					public void onRequestPublicViewUrlFailed(int code,
							String message) {
						Log.e(TAG, "requestPublicViewUrl(), code={}, message={}",
								code, message);
						if (view != null) {
							view.hideProgress();
							view.onFileFolderRequestPublicViewUrlFailed(files,
									code, message);
						}
					}
				});
	}

	/**
	 * Mirror of shareFiles, with the pages in the second argument and null files. A success
	 * replaces the shared lists with these pages only.
	 */
	@Override
	public void sharePages(final List<BinderPage> pages) {
		if (view != null) {
			view.showProgress();
		}
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.requestPublicViewUrl(null, pages,
				new OnRequestPublicViewUrlCallback() {
					@Override
					public void onRequestPublicViewUrlSuccess(String viewUrl,
							String pictureUrl, String downloadUrl) {
						if (view != null) {
							view.hideProgress();

							sharedFolders.clear();
							sharedFiles.clear();
							sharedPages.clear();
							sharedPages.addAll(pages);

							view.onFileFolderRequestPublicViewUrlSuccess(pages,
									viewUrl, pictureUrl, downloadUrl);
						}
					}

					@Override
					public void onRequestPublicViewUrlFailed(int code,
							String message) {
						Log.e(TAG, "requestPublicViewUrl(), code={}, message={}",
								code, message);
						if (view != null) {
							view.hideProgress();
							view.onFileFolderRequestPublicViewUrlFailed(pages,
									code, message);
						}
					}
				});
	}

	/**
	 * Deletes the pages through a one-off interactor. Success is ignored and an error is only
	 * logged, so the list changes only when onBinderPagesDeleted reports the deletion.
	 */
	@Override
	public void deletePages(List<BinderPage> pages) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.deletePages(pages, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
                this.handleResult(aVoid);
            }

			public void handleResult(Void aVoid) {
            }

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "deleteFiles(), errorCode={}, message={}",
						errorCode, message);
			}
		});
	}

	/**
	 * Sends one 90 rotation request with no callback, so neither success nor failure is reported
	 * here.
	 */
	@Override
	public void rotateFile(BinderFile file) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.rotateFile(file, 90L);
	}

	@Override
	public void rotatePages(List<BinderPage> pages) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.rotatePages(pages, 90L);
	}

	/**
	 * Sends one request per file on a single interactor. A null list does nothing, while a null
	 * element is passed on as it is.
	 */
	@Override
	public void rotateFiles(List<BinderFile> files) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		if (files != null) {
			for (BinderFile file : files) {
				interactor.rotateFile(file, 90L);
			}
		}
	}

	/**
	 * Merges the selected pages into one file named fileName. Success is ignored and an error is
	 * only logged.
	 */
	@Override
	public void mergePages(List<BinderPage> pages, String fileName) {
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.mergePages(pages, fileName, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
                this.handleResult(aVoid);
            }

			public void handleResult(Void aVoid) {
            }

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "mergePages(), errorCode={}, message={}",
						errorCode, message);
			}
		});
	}

    /**
     * Filters the caller's list in place, removing files outside currentFolder, then passes on
     * what remains. The view is notified even when every file was removed and the list is empty.
     */
    @Override
	public void onBinderFilesCreated(List<BinderFile> files) {
		if (files != null && !files.isEmpty()) {
			Iterator<BinderFile> it = files.iterator();
			while (it.hasNext()) {
				BinderFile o = it.next();
				if (!isInCurrentFolder(o)) {
					it.remove();
				}
			}
			if (view != null) {
				view.notifyFilesItemsAdded(files);
			}
		}
	}

	/**
	 * Same in-place filtering as creation, so updates to files in other folders never reach the
	 * view.
	 */
	@Override
	public void onBinderFilesUpdated(List<BinderFile> files) {
		if (files != null && !files.isEmpty()) {
			Iterator<BinderFile> it = files.iterator();
			while (it.hasNext()) {
				BinderFile o = it.next();
				if (!isInCurrentFolder(o)) {
					it.remove();
				}
			}
			if (view != null) {
				view.notifyFilesItemsUpdated(files);
			}
		}
	}

	/**
	 * Unlike creation and update, deletions are not filtered by folder before they reach the view.
	 */
	@Override
	public void onBinderFilesDeleted(List<BinderFile> files) {
		if (files != null && !files.isEmpty()) {
			if (view != null) {
				view.notifyFilesItemsDeleted(files);
			}
		}
	}

	/**
	 * Only order changes of the shown folder reach the view. At the top level the null check keeps
	 * any change from passing, because folder must be non-null.
	 */
	@Override
	public void onBinderFileOrderUpdated(BinderFolder folder) {
		if (folder != null && folder.equals(currentFolder)) {
			if (view != null) {
				view.notifyFilesOrderUpdated();
			}
		}
	}

	@Override
	public void onBinderFoldersCreated(List<BinderFolder> folders) {
		if (folders != null && !folders.isEmpty()) {
			Iterator<BinderFolder> it = folders.iterator();
			while (it.hasNext()) {
				BinderFolder o = it.next();
				if (!isInCurrentFolder(o)) {
					it.remove();
				}
			}
			if (view != null) {
				view.notifyFolderItemsAdded(folders);
			}
		}
	}

	@Override
	public void onBinderFoldersUpdated(List<BinderFolder> folders) {
		if (folders != null && !folders.isEmpty()) {
			Iterator<BinderFolder> it = folders.iterator();
			while (it.hasNext()) {
				BinderFolder o = it.next();
				if (!isInCurrentFolder(o)) {
					it.remove();
				}
			}
			if (view != null) {
				view.notifyFolderItemsUpdated(folders);
			}
		}
	}

	/**
	 * If the shown folder is among the deleted ones, the presenter moves up to that folder's
	 * parent instead of notifying the view. Otherwise the whole unfiltered list goes to
	 * notifyFolderItemsDeleted. The loop stops at the first match.
	 */
	@Override
	public void onBinderFoldersDeleted(List<BinderFolder> folders) {
		if (folders != null && !folders.isEmpty()) {
			boolean deleteCurrentFolder = false;
			Iterator<BinderFolder> it = folders.iterator();
			while (it.hasNext()) {
				BinderFolder folder = it.next();
				if (folder != null && folder.equals(currentFolder)) {
					deleteCurrentFolder = true;
					break;
				}
				if (!isInCurrentFolder(folder)) {
				}
			}

			if (deleteCurrentFolder) {
				if (currentFolder != null) {
					openFolder(currentFolder.getParent());
				}
			} else {
				if (view != null) {
					view.notifyFolderItemsDeleted(folders);
				}
			}
		}

	}

	@Override
	public void onBinderPagesCreated(List<BinderPage> pages) {

	}

	/**
	 * Maps each updated page to its file and reuses the file update path, which filters by folder.
	 * A file with two updated pages appears twice in the list. Null pages and pages without a file
	 * are skipped.
	 */
	@Override
	public void onBinderPagesUpdated(List<BinderPage> pages) {
		if (pages != null && !pages.isEmpty()) {
			List<BinderFile> files = new ArrayList<>();
			for (BinderPage page : pages) {
				if (page != null) {
					BinderFile file = page.getFile();
					if (file != null) {
						files.add(file);
					}
				}
			}
			onBinderFilesUpdated(files);
		}
	}

	/**
	 * Passes the pages on unchanged, even when the list is null or empty and whatever folder is
	 * shown.
	 */
	@Override
	public void onBinderPagesDeleted(List<BinderPage> pages) {

		if (view != null) {
			view.notifyPagesItemsDeleted(pages);
		}
	}

	@Override
	public void onBinderPageOrderUpdated() {

	}

	/**
	 * True when folder's parent is currentFolder. The reference check comes first and covers the
	 * top level: when both are null, the folder counts as inside, for example a top-level folder
	 * while the top level is shown. Otherwise equals decides, and a null parent against a non-null
	 * current folder is outside.
	 */
	private boolean isInCurrentFolder(BinderFolder folder) {

		if (folder == null) {
			return false;
		}

		BinderFolder parent = folder.getParent();
		if (currentFolder != parent) {
			if (parent == null || !parent.equals(currentFolder)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same parent test as the folder overload, applied to a file's parent folder.
	 */
	private boolean isInCurrentFolder(BinderFile file) {
		if (file == null) {
			return false;
		}

		BinderFolder parent = file.getParent();
		if (currentFolder != parent) {
			if (parent == null || !parent.equals(currentFolder)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Dispatches bus events by their numeric id and ignores unknown ids. The four copy and move
	 * cases share one shape. The target folder comes from a parcelled BinderFolderVO in the
	 * arguments and is null when that is absent. The target binder is the event source, and the
	 * items come from the setter called earlier.
	 */
	@Subscribe
	public void onSubscribeEvent(ActionEvent event) {
		int actionId = event.getId();
		switch (actionId) {
		case 120: {
			Bundle args = event.getArguments();
			if (args != null) {
				// Reacts only when the arguments name FILES as REQUEST_FROM. Events with this id
				// and any other origin, or with no arguments, are ignored.
				if ("FILES".equals(args.getString("REQUEST_FROM"))) {
					if (view != null) {
						view.addPageButtonClicked();
					}
				}
			}
		}
			break;
		case 112: {
			Bundle args = event.getArguments();
			int type = args
					.getInt("email_public_link_type");
			@SuppressWarnings("unchecked")
			List<ContactInfo<?>> list = (List<ContactInfo<?>>) event
					.getSource();
			// Collects one email per contact. A null source list yields an empty list of
			// addresses.
			List<String> emails = new ArrayList<>();
			if (list != null) {
				for (ContactInfo<?> info : list) {
					emails.add(info.getEmail());
				}
			}
			if (view != null) {
				view.cancelButtonPressed();
			}
			// Type 3 sends the lists filled by the last folder, file or page share. Type 2 sends
			// the converted PDF from a signature share and needs pendingPdfResource to be set,
			// otherwise nothing is sent. Any other type only cancels the view.
			if (type == 3) {
				BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
				interactor.init(binderObject, null, null);
				interactor.emailPublicViewUrl(sharedFolders, sharedFiles,
						sharedPages, emails, null,
						new Interactor.Callback<Void>() {
							@Override
							public void onCompleted(Void response) {
								this.handleResult(response);
                            }

							public void handleResult(Void response) {
								Log.d(TAG, "emailPublicViewUrl onCompleted");
							}

							@Override
							public void onError(int errorCode, String message) {
								Log.e(TAG,
                                        "emailPublicViewUrl errorCode = {}, message = {}",
										errorCode, message);
							}
						});

			} else if (type == 2
					&& pendingPdfResource != null) {
				// email the public link of the converted PDF
				binderInteractor.emailPublicViewUrl(pendingPdfResource, emails,
						null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                this.handleResult(response);
                            }

                            public void handleResult(Void response) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                // Cleared on both outcomes, so a later type 2 event without a new
                                // signature share sends nothing.
                                pendingPdfResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG,
                                        "emailPublicViewUrl errorCode = {}, message = {}",
                                        errorCode, message);
                                pendingPdfResource = null;
                            }
                        });
			}

		}
			break;

		case 125: {
			Bundle args = event.getArguments();
			// Parcels.unwrap restores the BinderFolderVO from the parcel. A missing VO leaves
			// targetFolder null, and the null is passed on as it is.
			BinderFolderVO vo = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
			BinderFolder targetFolder = null;
			if (vo != null) {
				targetFolder = vo.toBinderFolder();
			}

			// The source is cast to UserBinder; a null source makes copyFilesTo return early and
			// drop the pending files.
			UserBinder targetBinder = (UserBinder) event.getSource();
			copyFilesTo(targetBinder, targetFolder);
		}
			break;
		case 134: {
				Bundle args = event.getArguments();
				BinderFolderVO vo = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
				BinderFolder targetFolder = null;
				if (vo != null) {
					targetFolder = vo.toBinderFolder();
				}
				UserBinder targetBinder = (UserBinder) event.getSource();
				copyPagesTo(targetBinder, targetFolder);
			}
			break;
		case 126: {
			Bundle args = event.getArguments();
			BinderFolderVO vo = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
			BinderFolder targetFolder = null;
			if (vo != null) {
				targetFolder = vo.toBinderFolder();
			}
			
			UserBinder targetBinder = (UserBinder) event.getSource();
			moveFilesTo(targetBinder, targetFolder);
		}
			break;
		case 133: {
			Bundle args = event.getArguments();
			BinderFolderVO vo = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
			BinderFolder targetFolder = null;
			if (vo != null) {
				targetFolder = vo.toBinderFolder();
			}
			UserBinder targetBinder = (UserBinder) event.getSource();
			movePagesTo(targetBinder, targetFolder);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns early, also dropping copiedFiles, when there is no target binder or no pending
	 * files. Otherwise it copies to targetFolder in binder and clears copiedFiles on either
	 * outcome, so each setCopiedFiles call serves a single copy.
	 */
	private void copyFilesTo(final UserBinder binder, BinderFolder targetFolder) {
		if (binder == null || copiedFiles == null) {
			copiedFiles = null;
			return;
		}

		showProgress();
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.copyFiles(copiedFiles, binder, targetFolder,
				new Interactor.Callback<Void>() {

					@Override
					public void onCompleted(Void response) {
						this.handleResult(response);
					}

					public void handleResult(Void response) {
						copiedFiles = null;
						hideProgress();
						if (view != null) {
							view.onFileCopySuccess(binder);
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						copiedFiles = null;
						hideProgress();
						if (view != null) {
							view.onFileCopyFailed();
						}

						Log.e(TAG,
								"Error when copyFiles: errorCode = {}, message = {}",
								errorCode, message);
					}
				});
	}

	/**
	 * Pages version of copyFilesTo. It clears copiedPages on every path and reports success or
	 * failure through the same view callbacks used for files.
	 */
	private void copyPagesTo(final UserBinder binder, BinderFolder targetFolder) {
		if (binder == null || copiedPages == null) {
			copiedPages = null;
			return;
		}

		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.copyPages(copiedPages, binder, targetFolder, true, false,
				new Interactor.Callback<Void>() {
					@Override
					public void onCompleted(Void response) {
                        this.handleResult(response);
                    }

					public void handleResult(Void response) {
                        if (view != null) {
                            view.onFileCopySuccess(binder);
                        }
                        hideProgress();
                        copiedPages = null;
                    }

					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG, "copyPages errorCode = {}, message = {}",
								errorCode, message);

                        if (view != null) {
                            view.onFileCopyFailed();
                        }
                        hideProgress();
                        copiedPages = null;
					}
				});
	}

	/**
	 * Calls cancelButtonPressed on the view before moving. Like the copies, it clears movedFiles
	 * on every path, so a repeated move event without a new setMovedFiles call does nothing.
	 */
	private void moveFilesTo(final UserBinder binder, BinderFolder targetFolder) {
		if (binder == null || movedFiles == null) {
			movedFiles = null;
			return;
		}
		if (view != null) {
			view.cancelButtonPressed();
		}
		
		showProgress();
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.moveFiles(movedFiles, targetFolder, binder,
				new Interactor.Callback<Void>() {

					@Override
					public void onCompleted(Void response) {
						this.handleResult(response);
					}

					public void handleResult(Void response) {
						movedFiles = null;
						hideProgress();
						if (view != null) {
							view.onFileMoveSuccess(binder);
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						movedFiles = null;
						hideProgress();
						if (view != null) {
							view.onFileMoveFailed();
						}

						Log.e(TAG,
								"Error when moveFiles: errorCode = {}, message = {}",
								errorCode, message);
					}
				});
	}

	/**
	 * Also returns quietly when binderInteractor is gone, as it is after cleanup.
	 */
	private void movePagesTo(final UserBinder binder, BinderFolder targetFolder) {
		if (binder == null || movedPages == null || binderInteractor == null) {
			movedPages = null;
			return;
		}
		if (view != null) {
			view.cancelButtonPressed();
		}
		
		// The first page's file name is passed to movePages, so the list must be non-empty and its
		// first page must have a file. Neither is checked.
		String newFileName = movedPages.get(0).getFile().getName();
		showProgress();
		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.movePages(movedPages, targetFolder, binder,
				true, false, newFileName,
				new Interactor.Callback<Void>() {

					@Override
					public void onCompleted(Void response) {
                        this.handleResult(response);
                    }

					public void handleResult(Void response) {
                        movedPages = null;
                        hideProgress();
                        if (view != null) {
                            view.onFileMoveSuccess(binder);
                        }
                    }

					@Override
					public void onError(int errorCode, String message) {
						movedPages = null;
						hideProgress();
						if (view != null) {
							view.onFileMoveFailed();
						}

						Log.e(TAG,
								"Error when moveFiles: errorCode = {}, message = {}",
								errorCode, message);
					}
				});
	}

	/**
	 * On the main thread there is no wait, so the method returns whatever pageElements holds at
	 * that moment, which can be a list for an earlier page. An error also releases the latch, and
	 * the previous value is then returned.
	 */
	@Override
	public List<BinderPageElement> getPageElements(BinderPage page) {
		// Each call creates a new interactor and subscription. Asked off the main thread (a page
		// rendered for Open in), the answer comes later on the main thread: it is waited for, so
		// this page's elements are returned.
		final CountDownLatch answered = new CountDownLatch(1);
		PageProfileInteractor interactor = new PageProfileInteractorImpl();
		interactor.init(page, null);
		interactor.subscribeElements(
				new Interactor.Callback<List<BinderPageElement>>() {
					@Override
					public void onCompleted(List<BinderPageElement> response) {
                        this.handleElements(response);
                    }

					public void handleElements(List<BinderPageElement> response) {
                        pageElements.set(response);
                        answered.countDown();
                    }

					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG, "subscribeElements(), errorCode={}, message={}",
								errorCode, message);
						answered.countDown();
					}
				});

		// Waiting on the main thread would block the looper that delivers the answer, so only
		// other threads wait.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				answered.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that the catch cleared, so callers can still see the
				// interrupt. The current pageElements value is returned anyway.
				Thread.currentThread().interrupt();
			}
		}
		return pageElements.get();
	}

	/**
	 * Builds a download URL by joining the domain, "/board/", objectId and pagePrefixUrl, then
	 * appending the token part of the freshly fetched third URL. For example, domain D, objectId
	 * B1, prefix "/p/3" and a third URL ending in "x&t=ab" give "D/board/B1/p/3&t=ab". A null
	 * resource or a cleared binderInteractor does nothing.
	 */
	@Override
	public void requestDownloadUrl(final String pagePrefixUrl,
			BinderResource binderResource) {
		if (binderResource != null) {
			final String fileName = binderResource.getName();
			if (binderInteractor != null) {
				// fetch a fresh public url to take its token
				showProgress();
				binderInteractor.fetchPublicViewUrl(binderResource,
						new OnRequestPublicViewUrlCallback() {

							@Override
							public void onRequestPublicViewUrlSuccess(
									String webUrl, String coverPicUrl,
									String thumbUrl) {
								Log.d(TAG,
										"fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
										webUrl, coverPicUrl, thumbUrl);
								String filePublicUrl = ApplicationDelegate
										.getInstance().getDomainUrl()
										+ "/board"
										+ "/"
										+ objectId
										+ pagePrefixUrl;
								// Takes everything from the last "&t=" to the end, marker
								// included. If the marker is absent, lastIndexOf gives -1 and
								// substring throws.
								String dsId = thumbUrl.substring(
										thumbUrl.lastIndexOf("&t="),
										thumbUrl.length());
								filePublicUrl += dsId;
								if (view != null) {
									view.onRequestDownloadUrlSuccess(
											filePublicUrl, fileName);
								}
								hideProgress();
							}

							@Override
							public void onRequestPublicViewUrlFailed(
									int errorCode, String errorMessage) {
								Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}",
										errorCode, errorMessage);
								if (view != null) {
									view.onRequestDownloadUrlFailed(errorCode,
											errorMessage);
								}
								hideProgress();
							}
						});
			}

		}
	}

	/**
	 * Takes the file name from the first page only: its file's name, or else its sequence number.
	 * Type 70 pages get ".mp4" added first. When not original, everything from the first dot
	 * onward is replaced by ".pdf", so "a.b.docx" becomes "a.pdf" and sequence 4 becomes "4.pdf".
	 * The URL is then built as in the other overload, but the token comes from the download URL of
	 * a page share.
	 */
	@Override
	public void requestDownloadUrl(final String pagePrefixUrl,
			final List<BinderPage> pages, final boolean isOriginal) {
		if (pages != null && !pages.isEmpty()) {
			BinderPage page = pages.get(0);
			BinderFile file = page.getFile();
			String fileName = null;
			if (file != null) {
				fileName = file.getName();
			}
			if (TextUtils.isEmpty(fileName)) {
				fileName = String.valueOf(page.getSequence());

			}
			// The ".mp4" suffix is added before the isOriginal check, so a non-original request
			// replaces it with ".pdf".
			if (page.getType() == 70) {
				fileName += ".mp4";
			}
			if (!isOriginal) {
				if (fileName.contains(".")) {
					fileName = fileName.substring(0, fileName.indexOf("."));
				}
				fileName += ".pdf";
			}
			final String subPath = fileName;
			if (view != null) {
				view.showProgress();
			}
			BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
			interactor.init(binderInteractor.getBinder(), null, null);
			interactor.requestPublicViewUrl(null, pages,
					new OnRequestPublicViewUrlCallback() {

						@Override
						public void onRequestPublicViewUrlSuccess(
								String viewUrl, String pictureUrl,
								String downloadUrl) {
							Log.d(TAG,
									"requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}",
									viewUrl, pictureUrl, downloadUrl);
							String filePublicUrl = ApplicationDelegate
									.getInstance().getDomainUrl()
									+ "/board"
									+ "/"
									+ objectId + pagePrefixUrl;

							// Same token extraction as above, taken from downloadUrl; a URL
							// without "&t=" makes substring throw.
							String downloadId = downloadUrl.substring(
									downloadUrl.lastIndexOf("&t="),
									downloadUrl.length());
							filePublicUrl += downloadId;

							if (view != null) {
								view.hideProgress();
								view.onRequestDownloadUrlSuccess(filePublicUrl,
										subPath);
							}
						}

						@Override
						public void onRequestPublicViewUrlFailed(
								int errorCode, String errorMessage) {
							Log.e(TAG,
									"requestPublicViewUrl(), code={}, message={}",
									errorCode, errorMessage);
							if (view != null) {
								view.hideProgress();
								view.onRequestDownloadUrlFailed(errorCode,
										errorMessage);
							}
						}
					});

		}
	}

    @Override
    public boolean handleShareResource(final String viewUrl, final String pictureUrl, final String downloadUrl) {
        return false;
    }

    /**
     * Hands the failure to a registered ShareResourceCallback and returns true to report it as
     * handled. Without a registered callback it returns false.
     */
    @Override
    public boolean handleShareResourceFailed(final int code, final String message) {
        ShareResourceCallback callback = MXUICustomizer
                .getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            return true;
        }
        return false;
    }

	/**
	 * Write access needs an access type of at least 200. With no binder the answer is false.
	 */
	@Override
	public boolean canWrite() {
		return binderObject != null && binderObject.getAccessType() >= 200;
	}

	/**
	 * Goes through the long-lived interactor, so it does nothing after cleanup. The outcome is
	 * only logged.
	 */
	@Override
	public void cancelUploadingFile(BinderFile file) {
		if (fileFolderInteractor != null) {
			fileFolderInteractor.cancelUploadingFile(file,
					new Interactor.Callback<Void>() {

						@Override
						public void onCompleted(Void response) {
                            this.handleResult(response);
                        }

						public void handleResult(Void response) {
                            Log.i(TAG, "cancelUploadingFile(), success!");
                        }

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG, "cancelUploadingFile(), errorCode={}, message={}",
									errorCode, message);
						}
					});
		}

	}

	/**
	 * Re-runs openFolder on the same folder, which clears the lists and subscribes again.
	 */
	@Override
	public void reloadCurrentFolder() {
		openFolder(currentFolder);
	}

	/**
	 * At the top level the signature summary depends on signature files, and in a signing folder
	 * they make up the list itself, so both cases reopen. Other folders ignore the change.
	 */
	@Override
	public void onSignatureFilesCreated(List<SignatureFile> files) {
		if (currentFolder == null || currentFolder.isSignFolder()) {
			openFolder(currentFolder);
		}
	}

	@Override
	public void onSignatureFilesUpdated(List<SignatureFile> files) {
		if (currentFolder == null || currentFolder.isSignFolder()) {
			openFolder(currentFolder);
		}
	}

	/**
	 * Besides the reopen that create and update also do, the view is told of deletions whatever
	 * folder is shown.
	 */
	@Override
	public void onSignatureFilesDeleted(List<SignatureFile> files) {
		if (currentFolder == null || currentFolder.isSignFolder()) {
			openFolder(currentFolder);
		}
		if (view != null) {
			view.onSignatureFilesDeleted(files);
		}
	}

	/**
	 * Success only hides the progress. A 400 error with the message "item object not found" is
	 * shown as a deleted file, and any other error shows the generic message.
	 */
	@Override
	public void declineSign(SignatureFile signatureFile, String reason) {
		Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}",
				signatureFile, reason);

		showProgress();

		binderInteractor.declineSignatureFile(signatureFile, reason,
				new Interactor.Callback<Void>() {

					@Override
					public void onCompleted(Void response) {
						this.handleResult(response);
					}

					public void handleResult(Void response) {
						Log.i(TAG,
                                "declineSignatureFile - onCompleted() called with: response = {}",
								response);
                        hideProgress();
                    }

					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG,
                                "declineSignatureFile - onError() called with: errorCode = {}, message = {}",
								errorCode, message);
                        hideProgress();
                        if (view != null) {
                            if (errorCode == 400 && "item object not found".equals(message)) {
                                view.showFileWasDeletedError();
                            } else {
                                view.showGenericError();
                            }
                        }
					}
				});
	}

}
