/*
 * Wraps a file's name, type and bytes as one endpoint value and renders it either as JSON object
 * text or as three XML child elements. In both forms the bytes are Base64-encoded without line
 * breaks. Factory get builds the FileItem and the endpoint in one step. setByTarget only casts, so
 * it does not convert other types the way the numeric endpoints do. A null value renders as the
 * JSON literal null or as an empty XML string.
 */
package com.alritro.meap.core.dmo.endpoint;

import android.util.Base64;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

import java.io.Serializable;

/**
 * 文件类型数据节点，报文后缀 ".f"，值为 {"fileName":..,"fileType":..,"content":Base64}
 */
@DMT(suffix = "f")
public class FileEndpoint extends AbstractEndpoint<FileEndpoint.FileItem> {
	private static final long serialVersionUID = 1L;

	public static final String FILE_NAME_ENDPOINT = "fileName";
	public static final String FILE_TYPE_ENDPOINT = "fileType";
	public static final String FILE_CONTENT_ENDPOINT = "content";

	public FileEndpoint() {
	}

	public FileEndpoint(FileItem value) {
		this.value = value;
	}

	public static FileEndpoint get(String fileName, String fileType, byte[] content) {
		return new FileEndpoint(new FileItem(fileName, fileType, content));
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.FILE;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// Cast only: a null target clears the value, and any object other than a FileItem throws
		// ClassCastException.
		value = (FileItem) target;
		return this;
	}

	@Override
	public String toJsonValue() {
		// A missing value gives the literal null, not an empty object.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		// Keys are written in the fixed order name, type, content, and a null field becomes a bare
		// null rather than a quoted string; content bytes {1,2,3}, for example, are written as the
		// Base64 text AQID.
		sb.append(quoteJson(FILE_NAME_ENDPOINT)).append(':')
				.append(value.fileName == null ? "null" : quoteJson(value.fileName)).append(',');
		sb.append(quoteJson(FILE_TYPE_ENDPOINT)).append(':')
				.append(value.fileType == null ? "null" : quoteJson(value.fileType)).append(',');
		sb.append(quoteJson(FILE_CONTENT_ENDPOINT)).append(':')
				.append(value.content == null ? "null" : quoteJson(value.getBase64Content()));
		return sb.append('}').toString();
	}

	@Override
	public String toXmlValue() {
		if (value == null) {
			return "";
		}
		// Emits three sibling elements with no enclosing root, and null fields become empty
		// elements; Base64 text holds no XML special characters, so only the name and type go
		// through escapeXml.
		return "<" + FILE_NAME_ENDPOINT + ">" + (value.fileName == null ? "" : escapeXml(value.fileName)) + "</" + FILE_NAME_ENDPOINT + ">"
				+ "<" + FILE_TYPE_ENDPOINT + ">" + (value.fileType == null ? "" : escapeXml(value.fileType)) + "</" + FILE_TYPE_ENDPOINT + ">"
				+ "<" + FILE_CONTENT_ENDPOINT + ">" + (value.content == null ? "" : value.getBase64Content()) + "</" + FILE_CONTENT_ENDPOINT + ">";
	}

	@Override
	public String toString() {
		// Returns the file name alone, so the result is null both when there is no value and when
		// the name is null.
		return value == null ? null : value.fileName;
	}

	@Override
	public Class<?>[] getSupportClass() {
		return new Class<?>[] { FileItem.class };
	}

	/**
	 * 文件节点的值：文件名、类型与内容
	 */
	public static class FileItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName;
		private String fileType;
		private byte[] content;

		public FileItem() {
		}

		public FileItem(String fileName, String fileType, byte[] content) {
			this.fileName = fileName;
			this.fileType = fileType;
			this.content = content;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public byte[] getFileContent() {
			return content;
		}

		public void setFileContent(byte[] content) {
			this.content = content;
		}

		String getBase64Content() {
			// NO_WRAP keeps the encoded text on one line, so it stays a single JSON string or XML
			// text run; both callers check content for null before calling this.
			return Base64.encodeToString(content, Base64.NO_WRAP);
		}
	}
}
