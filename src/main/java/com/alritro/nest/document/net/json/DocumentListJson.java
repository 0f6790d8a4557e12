/*
 * Turns server responses, already parsed into DataBean trees, into FileBean and SharedUserBean
 * objects for the document lists. Every method is static and keeps no state. Each one reads lists
 * by dotted paths of list name then element name, copies each endpoint value into a fresh bean,
 * and returns an empty list, empty string, zero or blank bean when the whole DataBean is null.
 * Creation times are kept both as a Date (time2) and as a display string built by
 * DocumentUtils.getDuringTime2. File icons come from DocumentUtils by file name, while folders get
 * one fixed icon. getListFromJson builds on getList and relies on the folder-first order that
 * getList produces.
 */
package com.alritro.nest.document.net.json;

import android.content.Context;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.bean.SharedUserBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 描述: 文件夹列表Json解析
 */
public class DocumentListJson {

	/**
	 * 获取文件夹列表
	 * @param dataBean
	 * @return
	 */
	public static List<FileBean> getList(Context context,DataBean dataBean) {
		// Builds one flat list in which all folders come first, in server order, followed by all
		// files. getListFromJson depends on that order to match folder index i with the i-th
		// filerList entry. A null dataBean is logged and yields an empty list.
		List<FileBean> fileBeanList = new ArrayList<FileBean>();

		if (dataBean != null) {
			// 获取filerList数据列表
			List<DataBean> dataBeanList = dataBean.getListDataBean("filerList.Filer");
			NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList.get(i);

				FileBean fileBean = new FileBean();

				// The empty-string defaults mean a folder with no id, name, type, parent or
				// description still gets non-null fields. Each present value is cast to String, so
				// the response must carry these fields as strings.
				String id = "";
				String name = "";
				String type = "";
				String parentId = "";
				String description = "";
				if (object.getEndpointValue("id") != null) {
					id = (String) object.getEndpointValue("id");
				}
				if (object.getEndpointValue("name") != null) {
					name = (String) object.getEndpointValue("name");
				}
				if (object.getEndpointValue("type") != null) {
					type = (String) object.getEndpointValue("type");
				}
				if (object.getEndpointValue("parentId") != null) {
					parentId = (String) object.getEndpointValue("parentId");
				}
				if (object.getEndpointValue("description") != null) {
					description = (String) object.getEndpointValue("description");
				}
				// createTime already arrives as a Date. Folders keep only this raw Date and get no
				// display string, unlike the files below.
				if (object.getEndpointValue("createTime") != null) {
					fileBean.setTime2((Date) object.getEndpointValue("createTime"));
				}

				fileBean.setId(id);
				fileBean.setName(name);
				fileBean.setType(type);
				fileBean.setParentId(parentId);
				fileBean.setDescription(description);
				// Every folder gets the same folder icon whatever its name, and the folder flag
				// marks it apart from the file entries appended next.
				fileBean.setIcon(R.mipmap.icon_document_type_folder);
				fileBean.setIsFolder(true);

				fileBeanList.add(fileBean);
			}
			
			// 获取fileRelationList数据列表
			List<DataBean> dataBeanList2 = dataBean.getListDataBean("fileRelationList.FilerRelation");
			NSMeapLogger.i("dataBeanList2.size() :: " + dataBeanList2.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList2.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList2.get(i);

				FileBean fileBean = new FileBean();

				String id = "";
				String name = "";
				long size = 0;
				String fileType = "";
				String parentId = "";
				String description = "";
				String fileToken = "";
				String pdfToken = "";
				// createTime here is the display text, not the Date. It stays empty when the
				// server sends no creation time.
				String createTime = "";
				if (object.getEndpointValue("id") != null) {
					id = (String) object.getEndpointValue("id");
				}
				if (object.getEndpointValue("name") != null) {
					name = (String) object.getEndpointValue("name");
				}
				// size is delivered as text. A value Long.parseLong rejects, such as "12kb", is
				// logged and the size stays 0, so one bad size never drops the entry; "2048" gives
				// 2048.
				if (object.getEndpointValue("size") != null) {
					try {
						size = Long.parseLong(((String)object.getEndpointValue("size")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (object.getEndpointValue("fileType") != null) {
					fileType = (String) object.getEndpointValue("fileType");
				}
				if (object.getEndpointValue("parentId") != null) {
					parentId = (String) object.getEndpointValue("parentId");
				}
				if (object.getEndpointValue("description") != null) {
					description = (String) object.getEndpointValue("description");
				}
				if (object.getEndpointValue("fileToken") != null) {
					fileToken = (String) object.getEndpointValue("fileToken");
				}
				if (object.getEndpointValue("pdfToken") != null) {
					pdfToken = (String) object.getEndpointValue("pdfToken");
				}
				// The Date is stored in time2 first and then read back to build the relative
				// display time with the Context. Without createTime, time keeps its empty default.
				if (object.getEndpointValue("createTime") != null) {
					Date time = (Date) object.getEndpointValue("createTime");
					fileBean.setTime2(time);
					//用于显示
					createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}

				fileBean.setId(id);
				fileBean.setName(name);
				// A file's icon is chosen by getFileIcon from its name, so an empty name still
				// goes through that lookup.
				fileBean.setIcon(DocumentUtils.getFileIcon(context,name));
				fileBean.setSize(size);
				fileBean.setFileType(fileType);
				fileBean.setParentId(parentId);
				fileBean.setDescription(description);
				fileBean.setFileToken(fileToken);
				fileBean.setPdfToken(pdfToken);
				//用于显示
				fileBean.setTime(createTime);
				// The false folder flag is what separates these entries from the folder entries
				// placed earlier in the same list.
				fileBean.setIsFolder(false);
				fileBeanList.add(fileBean);
			}
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return fileBeanList;
	}
	
	/**
	 * 获取我共享的文件夹列表
	 * @param dataBean
	 * @return
	 */
	public static List<FileBean> getListOfShare(Context context,DataBean dataBean) {
		// Each user becomes a folder-like row that carries only that user's name, id and photo,
		// icon 0, and both the folder and the user flag set.
		List<FileBean> fileBeanList = new ArrayList<FileBean>();

		if (dataBean != null) {
			// 获取userList数据列表
			List<DataBean> dataBeanList = dataBean.getListDataBean("userList.user");
			NSMeapLogger.i("userList.size() :: " + dataBeanList.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList.get(i);

				FileBean fileBean = new FileBean();

				// Only present values are copied; absent ones leave the FileBean's own starting
				// values.
				if (object.getEndpointValue("userName") != null) {
					String userName = (String) object.getEndpointValue("userName");
					fileBean.setUserName(userName);
				}
				if (object.getEndpointValue("userId") != null) {
					String userId = (String) object.getEndpointValue("userId");
					fileBean.setUserId(userId);
				}
				if (object.getEndpointValue("userPhoto") != null) {
					String userPhoto = (String) object.getEndpointValue("userPhoto");
					fileBean.setMinUserHead(userPhoto);
				}

				fileBean.setIcon(0);
				fileBean.setIsFolder(true);
				fileBean.setIsUser(true);

				fileBeanList.add(fileBean);
			}
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return fileBeanList;
	}

	/**
	 * 获取与自己或对方的共享列表
	 * @param dataBean
	 * @return
	 */
	public static List<FileBean> getListOfShareByUserId(Context context,DataBean dataBean) {
		List<FileBean> fileBeanList = new ArrayList<FileBean>();

		// Both the response and its shareList child must exist; otherwise the method logs and
		// returns an empty list.
		if (dataBean != null&&dataBean.getDataBean("shareList")!=null) {
			// 获取shareList数据列表
			DataBean object2 = dataBean.getDataBean("shareList");
			List<DataBean> dataBeanList = object2.getListDataBean("filerList.filer");
			NSMeapLogger.i("filerList.size() :: " + dataBeanList.size());
			List<DataBean> dataBeanList2 = object2.getListDataBean("fileRelationList.fileRelation");
			NSMeapLogger.i("fileRelationList.size() :: " + dataBeanList2.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList2.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList2.get(i);

				FileBean fileBean = new FileBean();

				// The sharing user's id, name and photo come from each relation item itself.
				if (object.getEndpointValue("userId") != null) {
					String userId = (String) object.getEndpointValue("userId");
					fileBean.setUserId(userId);
				}
				if (object.getEndpointValue("userName") != null) {
					String userName = (String) object.getEndpointValue("userName");
					fileBean.setUserName(userName);
				}
				if (object.getEndpointValue("userPhoto") != null) {
					String userPhoto = (String) object.getEndpointValue("userPhoto");
					fileBean.setMinUserHead(userPhoto);
				}
				String id = "";
				String name = "";
				long size = 0;
				String fileToken = "";
				String pdfToken = "";
				String createTime = "";
				if (object.getEndpointValue("id") != null) {
					id = (String) object.getEndpointValue("id");
				}
				if (object.getEndpointValue("name") != null) {
					name = (String) object.getEndpointValue("name");
				}
				// Same size rule as getList: unparsable text is logged and leaves 0.
				if (object.getEndpointValue("size") != null) {
					try {
						size = Long.parseLong(((String) object.getEndpointValue("size")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (object.getEndpointValue("fileToken") != null) {
					fileToken = (String) object.getEndpointValue("fileToken");
				}
				if (object.getEndpointValue("pdfToken") != null) {
					pdfToken = (String) object.getEndpointValue("pdfToken");
				}
				if (object.getEndpointValue("createTime") != null) {
					Date time = (Date) object.getEndpointValue("createTime");
					fileBean.setTime2(time);
					//用于显示
					createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}
				fileBean.setId(id);
				fileBean.setName(name);
				// Each relation is marked as not a user row and gets its icon from
				// getFileIconShare; the folder flag is not set here.
				fileBean.setIsUser(false);
				fileBean.setIcon(DocumentUtils.getFileIconShare(context,name));
				fileBean.setSize(size);
				fileBean.setFileToken(fileToken);
				fileBean.setPdfToken(pdfToken);
				//用于显示
				fileBean.setTime(createTime);

				fileBeanList.add(fileBean);
			}
			
			// 获取myShareList数据列表
			List<DataBean> dataBeanList3 = object2.getListDataBean("myShareList.fileRelation");
			NSMeapLogger.i("myShareList.size() :: " + dataBeanList3.size());

			// 遍历其中的数据
			 for (int i = 0; i < dataBeanList3.size(); i++) {
			 // 获取每一个数据表
			 DataBean object = dataBeanList3.get(i);
			 
			 FileBean fileBean = new FileBean();
			 
			 if (object.getEndpointValue("userId") != null) {
				 String userId = (String) object.getEndpointValue("userId");
				 fileBean.setUserId(userId);
			 }
			 if (object.getEndpointValue("userName") != null) {
				 String userName = (String) object.getEndpointValue("userName");
				 fileBean.setUserName(userName);
			 }
			 if (object.getEndpointValue("userPhoto") != null) {
				 String userPhoto = (String) object.getEndpointValue("userPhoto");
				 fileBean.setMinUserHead(userPhoto);
			 }
			 String id = "";
			 String name = "";
			 long size = 0;
			 String fileToken = "";
			 String pdfToken = "";
			 String createTime = "";
			 if (object.getEndpointValue("id") != null) {
				 id = (String) object.getEndpointValue("id");
			 }
			 if (object.getEndpointValue("name") != null) {
				 name = (String) object.getEndpointValue("name");
			 }
			 if (object.getEndpointValue("size") != null) {
				 try {
					 size = Long.parseLong(((String)object.getEndpointValue("size")));
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
			 if (object.getEndpointValue("fileToken") != null) {
				 fileToken = (String) object.getEndpointValue("fileToken");
			 }
			 if (object.getEndpointValue("pdfToken") != null) {
				 pdfToken = (String) object.getEndpointValue("pdfToken");
			 }
			 if (object.getEndpointValue("createTime") != null) {
				 Date time = (Date) object.getEndpointValue("createTime");
				 fileBean.setTime2(time);
				 //用于显示
				 createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
			 }
			 
			 fileBean.setId(id);
			 fileBean.setName(name);
			 fileBean.setIsUser(false);
			 fileBean.setIcon(DocumentUtils.getFileIconShare(context,name));
			 fileBean.setSize(size);
			 fileBean.setFileToken(fileToken);
			 fileBean.setPdfToken(pdfToken);
			 //用于显示
			 fileBean.setTime(createTime);
			 
			 fileBeanList.add(fileBean);
			 }
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return fileBeanList;
	}
	
	/**
	 * 获取与自己或对方的共享列表
	 * @param context 上下文
	 * @param dataBean 数据请求回的文件列表数据
	 * @param miniedFileBean 自己或对方的基本数据
	 * @return
	 */
	public static List<FileBean> getConversationOfShareByUserId(Context context,DataBean dataBean,FileBean miniedFileBean) {
		//好友的头像
		String minHeadURLdata = miniedFileBean.getMinUserHead();
		//自己的头像
		String minHeadURLData2 = "";
		// Parses like getListOfShareByUserId but overrides heads. miniedFileBean is read before
		// any check, so it must not be null. The current user's own head is looked up in the local
		// user database by the IM service's nid. Any exception there is logged and leaves the
		// empty string, so the lists are still built.
		try {
			minHeadURLData2 = UcLibrayDBUtils.getInstance(context).getUser(NSIMService.getInstance(context).getNid())
					.getMinHeadURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<FileBean> fileBeanList = new ArrayList<FileBean>();

		// Both the response and its shareList child must exist; otherwise an empty list is
		// returned after logging.
		if (dataBean != null&&dataBean.getDataBean("shareList")!=null) {
			// 获取shareList数据列表
			DataBean object2 = dataBean.getDataBean("shareList");
			List<DataBean> dataBeanList = object2.getListDataBean("filerList.filer");
			NSMeapLogger.i("filerList.size() :: " + dataBeanList.size());
			List<DataBean> dataBeanList2 = object2.getListDataBean("fileRelationList.fileRelation");
			NSMeapLogger.i("fileRelationList.size() :: " + dataBeanList2.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList2.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList2.get(i);

				FileBean fileBean = new FileBean();

				if (object.getEndpointValue("userId") != null) {
					String userId = (String) object.getEndpointValue("userId");
					fileBean.setUserId(userId);
				}
				if (object.getEndpointValue("userName") != null) {
					String userName = (String) object.getEndpointValue("userName");
					fileBean.setUserName(userName);
				}
				if (object.getEndpointValue("userPhoto") != null) {
					String userPhoto = (String) object.getEndpointValue("userPhoto");
					fileBean.setMinUserHead(userPhoto);
				}
				String id = "";
				String name = "";
				long size = 0;
				String fileToken = "";
				String pdfToken = "";
				String createTime = "";
				if (object.getEndpointValue("id") != null) {
					id = (String) object.getEndpointValue("id");
				}
				if (object.getEndpointValue("name") != null) {
					name = (String) object.getEndpointValue("name");
				}
				if (object.getEndpointValue("size") != null) {
					try {
						size = Long.parseLong(((String) object.getEndpointValue("size")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (object.getEndpointValue("fileToken") != null) {
					fileToken = (String) object.getEndpointValue("fileToken");
				}
				if (object.getEndpointValue("pdfToken") != null) {
					pdfToken = (String) object.getEndpointValue("pdfToken");
				}
				if (object.getEndpointValue("createTime") != null) {
					Date time = (Date) object.getEndpointValue("createTime");
					fileBean.setTime2(time);
					//用于显示
					createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}
				fileBean.setId(id);
				fileBean.setName(name);
				
				// This runs after the per-item userPhoto is copied, so on fileRelationList items
				// the head taken from miniedFileBean always replaces any photo the server sent.
				fileBean.setMinUserHead(minHeadURLdata);//单独添加的
				
				fileBean.setIsUser(false);
				fileBean.setIcon(DocumentUtils.getFileIconShare(context,name));
				fileBean.setSize(size);
				fileBean.setFileToken(fileToken);
				fileBean.setPdfToken(pdfToken);
				//用于显示
				fileBean.setTime(createTime);

				fileBeanList.add(fileBean);
			}
			
			// 获取myShareList数据列表
			List<DataBean> dataBeanList3 = object2.getListDataBean("myShareList.fileRelation");
			NSMeapLogger.i("myShareList.size() :: " + dataBeanList3.size());

			// 遍历其中的数据
			 for (int i = 0; i < dataBeanList3.size(); i++) {
			 // 获取每一个数据表
			 DataBean object = dataBeanList3.get(i);
			 
			 FileBean fileBean = new FileBean();
			 
			 if (object.getEndpointValue("userId") != null) {
				 String userId = (String) object.getEndpointValue("userId");
				 fileBean.setUserId(userId);
			 }
			 if (object.getEndpointValue("userName") != null) {
				 String userName = (String) object.getEndpointValue("userName");
				 fileBean.setUserName(userName);
			 }
			 if (object.getEndpointValue("userPhoto") != null) {
				 String userPhoto = (String) object.getEndpointValue("userPhoto");
				 fileBean.setMinUserHead(userPhoto);
			 }
			 String id = "";
			 String name = "";
			 long size = 0;
			 String fileToken = "";
			 String pdfToken = "";
			 String createTime = "";
			 if (object.getEndpointValue("id") != null) {
				 id = (String) object.getEndpointValue("id");
			 }
			 if (object.getEndpointValue("name") != null) {
				 name = (String) object.getEndpointValue("name");
			 }
			 if (object.getEndpointValue("size") != null) {
				 try {
					 size = Long.parseLong(((String)object.getEndpointValue("size")));
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
			 if (object.getEndpointValue("fileToken") != null) {
				 fileToken = (String) object.getEndpointValue("fileToken");
			 }
			 if (object.getEndpointValue("pdfToken") != null) {
				 pdfToken = (String) object.getEndpointValue("pdfToken");
			 }
			 if (object.getEndpointValue("createTime") != null) {
				 Date time = (Date) object.getEndpointValue("createTime");
				 fileBean.setTime2(time);
				 //用于显示
				 createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
			 }
			 
			 fileBean.setId(id);
			 fileBean.setName(name);
			 
			 // myShareList items get the current user's own head instead. The two groups therefore
			 // carry different heads: the other party's on received items and the current user's
			 // on these.
			 fileBean.setMinUserHead(minHeadURLData2);//单独添加的
			 
			 fileBean.setIsUser(false);
			 fileBean.setIcon(DocumentUtils.getFileIconShare(context,name));
			 fileBean.setSize(size);
			 fileBean.setFileToken(fileToken);
			 fileBean.setPdfToken(pdfToken);
			 //用于显示
			 fileBean.setTime(createTime);
			 
			 fileBeanList.add(fileBean);
			 }
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return fileBeanList;
	}

	/**
	 * 获取该文件夹下的共享文件列表
	 * @param dataBean
	 * @return
	 */
	public static List<FileBean> getListOfShareByFilerId(Context context,DataBean dataBean) {
		// Mirrors getList but reads both lists under an extra "list" level and marks every entry
		// as not a user row. Folders here never receive a createTime.
		List<FileBean> fileBeanList = new ArrayList<FileBean>();

		if (dataBean != null) {
			// 获取filerList数据列表
			List<DataBean> dataBeanList = dataBean.getListDataBean("list.filerList.Filer");
			NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList.get(i);

				FileBean fileBean = new FileBean();

				String id = "";
				String name = "";
				String type = "";
				String parentId = "";
				String description = "";
				if (object.getEndpointValue("id") != null) {
					id = (String) object.getEndpointValue("id");
				}
				if (object.getEndpointValue("name") != null) {
					name = (String) object.getEndpointValue("name");
				}
				if (object.getEndpointValue("type") != null) {
					type = (String) object.getEndpointValue("type");
				}
				if (object.getEndpointValue("parentId") != null) {
					parentId = (String) object.getEndpointValue("parentId");
				}
				if (object.getEndpointValue("description") != null) {
					description = (String) object.getEndpointValue("description");
				}

				fileBean.setId(id);
				fileBean.setName(name);
				fileBean.setIsUser(false);
				fileBean.setType(type);
				fileBean.setParentId(parentId);
				fileBean.setDescription(description);
				// Folders share one fixed icon; only the files below get name-based icons.
				fileBean.setIcon(R.mipmap.icon_document_type_folder);
				fileBean.setIsFolder(true);

				fileBeanList.add(fileBean);
			}
			
			// 获取fileRelationList数据列表
			List<DataBean> dataBeanList2 = dataBean.getListDataBean("list.fileRelationList.FilerRelation");
			NSMeapLogger.i("dataBeanList2.size() :: " + dataBeanList2.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList2.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList2.get(i);

				FileBean fileBean = new FileBean();

				String id = "";
				String name = "";
				long size = 0;
				String fileType = "";
				String parentId = "";
				String description = "";
				String fileToken = "";
				String pdfToken = "";
				String createTime = "";
				if (object.getEndpointValue("id") != null) {
					id = (String) object.getEndpointValue("id");
				}
				if (object.getEndpointValue("name") != null) {
					name = (String) object.getEndpointValue("name");
				}
				if (object.getEndpointValue("size") != null) {
					try {
						size = Long.parseLong(((String)object.getEndpointValue("size")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (object.getEndpointValue("fileType") != null) {
					fileType = (String) object.getEndpointValue("fileType");
				}
				if (object.getEndpointValue("parentId") != null) {
					parentId = (String) object.getEndpointValue("parentId");
				}
				if (object.getEndpointValue("description") != null) {
					description = (String) object.getEndpointValue("description");
				}
				if (object.getEndpointValue("fileToken") != null) {
					fileToken = (String) object.getEndpointValue("fileToken");
				}
				if (object.getEndpointValue("pdfToken") != null) {
					pdfToken = (String) object.getEndpointValue("pdfToken");
				}
				if (object.getEndpointValue("createTime") != null) {
					Date time = (Date) object.getEndpointValue("createTime");
					fileBean.setTime2(time);
					//用于显示
					createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}

				fileBean.setId(id);
				fileBean.setName(name);
				fileBean.setIsUser(false);
				fileBean.setIcon(DocumentUtils.getFileIcon(context,name));
				fileBean.setSize(size);
				fileBean.setFileType(fileType);
				fileBean.setParentId(parentId);
				fileBean.setDescription(description);
				fileBean.setFileToken(fileToken);
				fileBean.setPdfToken(pdfToken);
				//用于显示
				fileBean.setTime(createTime);
				fileBean.setIsFolder(false);
				fileBeanList.add(fileBean);
			}
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return fileBeanList;
	}
	
	/**
	 * 获取服务端返回的json数据并封装成FileBean
	 * @param context 上下文
	 * @param dataBean 得到的json数据
	 */
	public static FileBean getFileBean(Context context,DataBean dataBean){
		// Parses one file from the FilerRelation child, which must be present when dataBean is not
		// null. A null dataBean returns a blank FileBean rather than null. Unlike the list
		// methods, no icon is set here.
		FileBean fileBean = new FileBean();
		if (dataBean != null) {
			//获取文件的基本信息
			DataBean object = dataBean.getDataBean("FilerRelation");
			
			String id = "";
			String name = "";
			long size = 0;
			String fileType = "";
			String parentId = "";
			String description = "";
			String fileToken = "";
			String pdfToken = "";
			String createTime = "";
			if (object.getEndpointValue("id") != null) {
				id = (String) object.getEndpointValue("id");
			}
			if (object.getEndpointValue("name") != null) {
				name = (String) object.getEndpointValue("name");
			}
			if (object.getEndpointValue("size") != null) {
				try {
					size = Long.parseLong(((String)object.getEndpointValue("size")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (object.getEndpointValue("fileType") != null) {
				fileType = (String) object.getEndpointValue("fileType");
			}
			if (object.getEndpointValue("parentId") != null) {
				parentId = (String) object.getEndpointValue("parentId");
			}
			if (object.getEndpointValue("description") != null) {
				description = (String) object.getEndpointValue("description");
			}
			if (object.getEndpointValue("fileToken") != null) {
				fileToken = (String) object.getEndpointValue("fileToken");
			}
			if (object.getEndpointValue("pdfToken") != null) {
				pdfToken = (String) object.getEndpointValue("pdfToken");
			}
			if (object.getEndpointValue("createTime") != null) {
				Date time = (Date) object.getEndpointValue("createTime");
				fileBean.setTime2(time);
				//用于显示
				createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
			}
			
			fileBean.setId(id);
			fileBean.setName(name);
			fileBean.setSize(size);
			fileBean.setFileType(fileType);
			fileBean.setParentId(parentId);
			fileBean.setDescription(description);
			fileBean.setFileToken(fileToken);
			fileBean.setPdfToken(pdfToken);
			//用于显示
			fileBean.setTime(createTime);
			fileBean.setIsFolder(false);

		} else {
			NSMeapLogger.i("dataBean is null.");
		}
		// The same bean is returned in both branches, so callers always receive an object.
		return fileBean;
	}

	/**
	 * 获取文件分类列表
	 * @param context
	 * @param dataBean
	 * @return
	 */
	public static List<FileBean> getCategoryList(Context context,DataBean dataBean) {
		// Category lists hold files only. Unlike getList, each field is set only when present, so
		// missing values keep FileBean's own defaults rather than becoming empty strings. time and
		// time2 are both left untouched when createTime is absent.
		List<FileBean> fileBeanList = new ArrayList<FileBean>();

		if (dataBean != null) {

			// 获取fileRelationList数据列表
			List<DataBean> dataBeanList2 = dataBean.getListDataBean("fileRelationList.FilerRelation");
			NSMeapLogger.i("dataBeanList2.size() :: " + dataBeanList2.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList2.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList2.get(i);

				FileBean fileBean = new FileBean();
				
				fileBean.setIsFolder(false);
				
				if (object.getEndpointValue("id") != null) {
					String id = (String) object.getEndpointValue("id");
					fileBean.setId(id);
				}
				if (object.getEndpointValue("name") != null) {
					String name = (String) object.getEndpointValue("name");
					fileBean.setName(name);
					// The icon is tied to the name and is set only when a name exists.
					fileBean.setIcon(DocumentUtils.getFileIcon(context,name));
				}
				// The parse sits inside the presence check, so a present but unparsable size is
				// stored as 0 while an absent size is not set at all.
				if (object.getEndpointValue("size") != null) {
					long size = 0;
					try {
						size = Long.parseLong(((String)object.getEndpointValue("size")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					fileBean.setSize(size);
				}
				if (object.getEndpointValue("fileType") != null) {
					String fileType = (String) object.getEndpointValue("fileType");
					fileBean.setFileType(fileType);
				}
				if (object.getEndpointValue("parentId") != null) {
					String parentId = (String) object.getEndpointValue("parentId");
					fileBean.setParentId(parentId);
				}
				if (object.getEndpointValue("description") != null) {
					String description = (String) object.getEndpointValue("description");
					fileBean.setDescription(description);
				}
				if (object.getEndpointValue("fileToken") != null) {
					String fileToken = (String) object.getEndpointValue("fileToken");
					fileBean.setFileToken(fileToken);
				}
				if (object.getEndpointValue("pdfToken") != null) {
					String pdfToken = (String) object.getEndpointValue("pdfToken");
					fileBean.setPdfToken(pdfToken);
				}
				if (object.getEndpointValue("createTime") != null) {
					Date time = (Date) object.getEndpointValue("createTime");
					fileBean.setTime2(time);
					//用于显示
					String createTime = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
					fileBean.setTime(createTime);
				}

				fileBeanList.add(fileBean);
			}
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return fileBeanList;
	} 
	
	/**
	 * 获取分享文件的头像          使用userId获取头像
     */
	public static List<FileBean> getUserPhoto(DataBean dataBean,List<FileBean> dataList) {
		// Fills minUserHead on the given beans from a user list, matching on userId; beans without
		// a matching user keep their current head.
		List<FileBean> fileBeanList = new ArrayList<FileBean>();

		if (dataBean != null) {
			// 获取用户列表
			List<DataBean> dataBeanList = dataBean.getListDataBean("users.user.UserAccount");


			// 遍历其中的数据
			for (DataBean object : dataBeanList) {
				if (object.getEndpointValue("userId") != null) {
					String userId = (String) object.getEndpointValue("userId");
					for (FileBean fileBean: dataList) {
						// equals is called on the bean's userId, so every bean in dataList must
						// have a userId set.
						if (fileBean.getUserId().equals(userId)) {
							if (object.getEndpointValue("minUserHead")!=null) {
								String minUserHead = (String) object.getEndpointValue("minUserHead");
								fileBean.setMinUserHead(minUserHead);
							}
						}
						// The same bean objects from dataList are added, not copies, until the
						// result reaches dataList's size. So the first user with a userId adds
						// every bean in dataList order, and later users only update heads on beans
						// already added. Example: 3 beans and 2 users give 3 entries after the
						// first user and none from the second. If no user carries a userId, the
						// result is empty.
						if (fileBeanList.size() < dataList.size()) {
							fileBeanList.add(fileBean);
						}
					}
				}
			}
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return fileBeanList;
	}

	/**
	 * 获取不能上传文件的名字
	 * @param context
	 * @param dataBean
	 * @return
	 */
	public static String checkFilerRelationByNames(Context context,DataBean dataBean) {
		// Returns the names of files the server flagged with result -1, joined by "、". An empty
		// string means none were flagged or the response was null.
		String result = "";
		List<FileBean> resultList = new ArrayList<FileBean>();

		if (dataBean != null) {
			// 获取fileRelationList数据列表
			List<DataBean> dataBeanList2 = dataBean.getListDataBean("fileRelationList.fileRelation");
			NSMeapLogger.i("dataBeanList2.size() :: " + dataBeanList2.size());

			// 遍历其中的数据
			for (int i = 0; i < dataBeanList2.size(); i++) {
				// 获取每一个数据表
				DataBean object = dataBeanList2.get(i);

				FileBean fileBean = new FileBean();
				
				fileBean.setIsFolder(false);
				
				// The id field holds the fileToken here, not the relation id.
				if (object.getEndpointValue("fileToken") != null) {
					String id = (String) object.getEndpointValue("fileToken");
					fileBean.setId(id);
				}
				if (object.getEndpointValue("name") != null) {
					String name = (String) object.getEndpointValue("name");
					fileBean.setName(name);
				}
				if (object.getEndpointValue("result") != null) {
					// The cast requires result to arrive as an Integer; it is then unboxed into
					// the bean.
					int no = (Integer) object.getEndpointValue("result");
					fileBean.setResult(no);
				}

				resultList.add(fileBean);
			}
			
			if (resultList.size() > 0) {
				// With one entry, the name is returned only if flagged. With entries a.doc (-1),
				// b.doc (0) and c.pdf (-1), the loop below gives "a.doc、c.pdf", adding the
				// separator only once result already has text.
				if (resultList.size() == 1) {
					FileBean fileBean = resultList.get(0);
					if (fileBean.getResult() == -1) {
						result = fileBean.getName();
					}
				} else {
					for (FileBean fileBean : resultList) {
						if (fileBean.getResult() == -1) {
							// 多个名字之间用顿号分隔
							result += (result.length() > 0 ? "、" : "")+fileBean.getName();
						}
					}
				}
				
			}
			

			
		} else {
			NSMeapLogger.i("dataBean is null.");
		}

		return result;
	}

	/**
	 * 文件夹列表（同 getList），文件夹带上其中的文件数（childrenCount）
	 */
	public static List<FileBean> getListFromJson(Context context, DataBean dataBean) {
		// Reuses getList, then walks filerList.Filer again. getList places folders first in the
		// same order, so index i in both lists is the same folder. The loop stops at the smaller
		// size, which is the folder count, so file entries are never touched.
		List<FileBean> fileBeanList = getList(context, dataBean);
		if (dataBean != null) {
			List<DataBean> folders = dataBean.getListDataBean("filerList.Filer");
			for (int i = 0; i < folders.size() && i < fileBeanList.size(); i++) {
				Object count = folders.get(i).getEndpointValue("childrenCount");
				if (count != null) {
					// childrenCount may arrive as any type; String.valueOf turns for example
					// Integer 5 into "5". Folders without it keep their current count.
					fileBeanList.get(i).setChildrenCount(String.valueOf(count));
				}
			}
		}
		return fileBeanList;
	}

	/**
	 * 同名检查结果中已存在（result 为 -1）的文件名
	 */
	public static String[] getExistFilenameArray(DataBean dataBean) {
		// Uses the same -1 check as checkFilerRelationByNames but returns the flagged names as an
		// array, skipping flagged entries that have no name. Example: two flagged, named entries
		// give an array of length 2.
		List<String> names = new ArrayList<String>();
		if (dataBean != null) {
			for (DataBean object : dataBean.getListDataBean("fileRelationList.fileRelation")) {
				Object result = object.getEndpointValue("result");
				// The && order matters: the Integer cast runs only after the null check has
				// passed.
				if (result != null && ((Integer) result) == -1 && object.getEndpointValue("name") != null) {
					names.add((String) object.getEndpointValue("name"));
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 分享记录的总数
	 */
	public static long getSharedUserTotalCount(DataBean dataBean) {
		// total may arrive as any type; it is turned into text and parsed, so Integer 12 becomes
		// "12" and then 12. A missing total or null response gives 0. Non-numeric text throws
		// NumberFormatException, since nothing catches it.
		Object total = dataBean == null ? null : dataBean.getEndpointValue("total");
		return total == null ? 0 : Long.parseLong(String.valueOf(total));
	}

	/**
	 * 分享记录：被分享人姓名、头像、分享时间
	 */
	public static List<SharedUserBean> getSharedUserList(DataBean dataBean) {
		// Each sharedUser becomes a SharedUserBean with values copied as they are, so a missing
		// id, name or photo stays null rather than becoming an empty string as in the FileBean
		// methods.
		List<SharedUserBean> list = new ArrayList<SharedUserBean>();
		if (dataBean != null) {
			for (DataBean object : dataBean.getListDataBean("sharedUserList.sharedUser")) {
				SharedUserBean bean = new SharedUserBean();
				bean.setUserId((String) object.getEndpointValue("userId"));
				bean.setUserName((String) object.getEndpointValue("userName"));
				bean.setUserPhoto((String) object.getEndpointValue("minUserHead"));
				// A missing shareTime stays null instead of becoming the text "null" that
				// String.valueOf would produce; any other value is stored as its string form.
				Object time = object.getEndpointValue("shareTime");
				bean.setShareTime(time == null ? null : String.valueOf(time));
				list.add(bean);
			}
		}
		return list;
	}
}
