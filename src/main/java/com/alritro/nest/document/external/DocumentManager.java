/*
 * Lazily creates a single DocumentManager and, per manager, a single IDocumentCIImp, each through
 * double-checked locking; callers reach the module through getInstance().getIDocumentCI().
 */
package com.alritro.nest.document.external;

/**
 * 文件库模块对外接口管理
 */

public class DocumentManager {

	private static DocumentManager manager;

	private IDocumentCI ci;

	public IDocumentCI getIDocumentCI() {
		if(ci!=null){
			return ci;
		}else{
			synchronized (IDocumentCIImp.class) {
				if(ci==null){
					ci = new IDocumentCIImp();
				}
			}
			return ci;
		}
	}
	
	public static DocumentManager getInstance(){
		if(manager!=null){
			return manager;
		}else{
			synchronized (DocumentManager.class) {
				if(manager==null){
					manager = new DocumentManager();
				}
			}
			return manager;
		}
	}
}
