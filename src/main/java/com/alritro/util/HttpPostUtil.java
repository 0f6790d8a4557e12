/*
 * Streams a local file to the server as a POST body, or a server response into a local file, and
 * reports progress, completion and errors through a FileStatusListener. uploadFile hashes the file
 * with MD5 and builds the upload query on the fixed service address. It then hands off to
 * requestByHTTP, which percent-encodes the parameter values through baseGeturlEncode before
 * connecting. Both transfers check a shared volatile cancel flag once per block read, and each
 * transfer resets its own flag when it starts. The methods block the calling thread and call the
 * listener on that same thread.
 */
package com.alritro.util;

import android.util.Log;

import com.alritro.meap.core.common.io.Bytes;
import com.alritro.meap.core.util.secert.MD5;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

public class HttpPostUtil {
	public static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * Base address for uploads; uploadFile appends the whole query string to it.
	 */
	public static final String url = "http://files.example/bus/service.jws";

	/**
	 * One flag covers every upload that is running, and each new upload resets it to false, so a
	 * cancel that is set before the call starts has no effect.
	 */
	public static volatile boolean upLoadCancelled=false; //取消上传标识
	public static volatile boolean downloadCancelled=false;//取消下载标识

	/**
	 * Callbacks for one transfer. The key is the file path for uploads, while downloads pass
	 * either the URL or the target path, depending on the branch.
	 */
	public interface FileStatusListener{
		public abstract void onStop(String key);
		public abstract void onLoading(String key , int loaded);
		public abstract void onSuccess (String url,String key,String response);
		public abstract void onFailure (String key,String errorMsg);
	}

	/**
	 * 上传
	 * @param url
	 * @param file
	 * @param fsl
	 * @param filePath
	 */
	public static void requestByHTTP(String url,File file ,FileStatusListener fsl,String filePath){
		Log.e("HttpPostUtil",url);
		int loaded = 0;
		upLoadCancelled = false;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		InputStream is = null;
		BufferedReader reader = null;
		try {
			// Query values are percent-encoded here, so callers pass them unencoded. If encoding
			// fails, the address is empty, new URL throws, and the catch reports a failure.
			URL urlSource = new URL(baseGeturlEncode(url));
			conn = (HttpURLConnection) urlSource.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type","application/octet-stream");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestMethod("POST");  //设置请求方法
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(true);
			// Chunked mode sends the body without a known length, so HttpURLConnection does not
			// buffer the whole file to compute Content-Length; 1048576 is the chunk size in bytes.
			conn.setChunkedStreamingMode(1048576); //设置流模式缓冲区大小1M
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());
			dis = new DataInputStream(new FileInputStream(file));
			final int BUF_SIZE = 100*1024;
			byte[] buffer  = new byte[BUF_SIZE];
			int perLength = 0;
			// Reads in 100 KiB blocks, and loaded is the running byte count. For a 256000-byte
			// file whose reads fill the buffer, the listener sees 102400, 204800 and then 256000.
			while ((perLength = dis.read(buffer)) != -1) {
				loaded += perLength;
				// On cancel the method returns with no listener callback; the finally block still
				// runs, closing the streams and disconnecting.
				if(upLoadCancelled){
					dos.close();
					dis.close();
					return;
				}
				fsl.onLoading(filePath, loaded);
				// Copies only the bytes just read, because the tail of the buffer can still hold
				// data from the previous block.
				byte[] write = Arrays.copyOf(buffer, perLength);
				dos.write(write);
				dos.flush();
			}
			is = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is,DEFAULT_ENCODING));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			fsl.onSuccess(url, filePath, sb.toString());
		} catch (Exception e) {
			// Any exception lands here, including a bad address, an I/O error, or an error status
			// that makes getInputStream throw.
			fsl.onFailure(filePath, "上传失败");
			e.printStackTrace();
			return;
		}finally{
			try {
				if(reader != null){
					reader.close();
				}
				if(dis != null){
					dis.close();
				}
				if(dos != null){
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn.disconnect();
		}

	}

	/**
	 * 上传文件
	 * @param filePath
	 * @param fsl
	 */
	public static void uploadFile(final String filePath,FileStatusListener fsl){
		try {
			File file=new File(filePath); 
			String name=file.getName();  //获取文件名称
			long size=file.length();     //获取大小
			// The file is read once here for the hash, and again by requestByHTTP for the body.
			InputStream is =new FileInputStream(file);
			String md5;
			try {
				md5 = Bytes.bytes2hex(MD5.md5(is));
			} finally {
				is.close();
			}
			LogUtils.e("md5:" + md5);
			String handler="upload";
			// Example: a 10-byte file named a b.txt gives ?handler=upload&name=a
			// b.txt&size=10&algorithm=md5&signature= followed by the hex digest; baseGeturlEncode
			// encodes the space later.
			StringBuffer stringBuffer=new StringBuffer(url);
			stringBuffer.append("?handler=");
			stringBuffer.append(handler);
			stringBuffer.append("&name=");
			stringBuffer.append(name);
			stringBuffer.append("&size=");
			stringBuffer.append(size);
			stringBuffer.append("&algorithm=md5");
			stringBuffer.append("&signature=");
			stringBuffer.append(md5);
			String baseUrl=stringBuffer.toString();
			requestByHTTP(baseUrl, file, fsl, filePath);
		} catch (Exception e) {
			// Failures before the request starts, such as a missing file, reach the listener here;
			// errors inside requestByHTTP are reported by that method instead.
			fsl.onFailure(filePath, "上传失败");
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件
	 * @param requestUrl
	 * @param targetFilePath
	 * @param fsl
	 */
	public static void downloadFile(String requestUrl, String targetFilePath, FileStatusListener fsl){
		// The target is overwritten, so no earlier content stays before the new bytes. onLoading
		// and the catch's onFailure are keyed by URL, while the non-200 onFailure uses the target
		// path.
		downloadCancelled=false;
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		java.net.URL url = null;
		try {
			url = new java.net.URL(requestUrl);
			LogUtils.e(url.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			// Any status other than 200 is reported before the target file is created or opened.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				fsl.onFailure(targetFilePath, "服务器连接失败:"+connection.getResponseCode());
				return;
			}
			in = connection.getInputStream();
			File targetFile = new File(targetFilePath);
			// Missing parent directories are created first so that createNewFile can succeed.
			if(!targetFile.exists()){
				File parentFile = targetFile.getParentFile();
				if(!parentFile.exists())
					parentFile.mkdirs();
				targetFile.createNewFile();
			}
			out = new FileOutputStream(targetFilePath,false);
			byte[] b = new byte[4096]; 
			long length = 0;
			int readLength = 0;
			while((readLength = in.read(b)) != -1){
				// The flag is checked after each 4096-byte read. On cancel the method returns
				// without a callback and leaves the partly written target file in place.
				if(downloadCancelled){ //取消操作
					in.close();
					out.close();
					return;
				}
				length += readLength;
				// The cumulative byte count is a long but is passed to the listener cast to int.
				fsl.onLoading(url.toString(), (int) length);
				out.write(b, 0, readLength);
			} 
			fsl.onSuccess(url.toString(), targetFilePath, "");
		} catch (Exception e) {
			e.printStackTrace();
			// url is null only when the address itself could not be parsed, and in that case no
			// failure callback is made.
			if(url!= null)
			fsl.onFailure(url.toString(), "下载失败");
			return;
		}finally{
			try {
				if(out != null)
					out.close();
				if(in != null)
					in.close();
			} catch (IOException e) {
			}
			if(connection!= null)
				connection.disconnect();
		}
	}


    /**
     * url参数转码，编码失败时返回空字符串
     * @param url url
     * @return 返回转码后的url
     */
    private static String baseGeturlEncode(String url) {
        StringBuffer stringBuffer = new StringBuffer();
        String result = "";
        try {
            // Only the text after the first '?' is rewritten; an address without one comes back
            // unchanged.
            int index = url.indexOf("?");
            //没有参数时原样返回
            if (index >= 0) {
                //提出url中的基础路径
                String baseUrl = url.substring(0, index + 1);
                stringBuffer.append(baseUrl);
                //提出参数
                String data = url.substring(index + 1, url.length());
                // Each pair is split at its first '='. The name keeps its '=' and only the value
                // is encoded, so x?name=a b&size=3 becomes x?name=a+b&size=3. A pair with no '='
                // gets an empty name, and its whole text is encoded as a value.
                String[] datas = data.split("&");
                for (int i = 0; i < datas.length; i++) {
                    //获取参数名字 就是从开始到等于号
                	String cen = datas[i].substring(0,datas[i].indexOf("=")+1);
                    //获取需要转码的参数
                    String end = datas[i].substring(datas[i].indexOf("=") + 1, datas[i].length());
                    //第一个参数前不加 &
                    String appendce ;
                    if (i == 0) {
                        appendce = String.format(cen + "%s", URLEncoder.encode(end, "UTF-8"));
                    }else {
                        appendce = String.format("&" + cen + "%s", URLEncoder.encode(end, "UTF-8"));
                    }
                    stringBuffer.append(appendce);
                }
                url = stringBuffer.toString();
            }
            result = url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

	
}
