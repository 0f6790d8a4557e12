package com.alritro.meap.core.dmo;

import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.DecimalEndpoint;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.dmo.endpoint.TimeEndpoint;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据树节点：带名字的元素，含若干命名的数据节点（同名可多值）与有序的子元素。
 * JSON 形式 {"name":[{"key.s":"v","list.i":[1,2]},{"child":[...]},{"child":[...]}]}，与 JacksonDataBeanParser 互逆。
 */
public class DataBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String elementName;
	private final LinkedHashMap<String, List<IEndpoint>> endpoints = new LinkedHashMap<String, List<IEndpoint>>();
	private final List<DataBean> childElementBeans = new ArrayList<DataBean>();

	public DataBean(String elementName) {
		this.elementName = elementName;
	}

	public static DataBean get(String elementName) {
		return new DataBean(elementName);
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * 追加数据节点，同名节点保留为多值
	 */
	public DataBean putEndpoint(String name, IEndpoint endpoint) {
		List<IEndpoint> list = endpoints.get(name);
		if (list == null) {
			list = new ArrayList<IEndpoint>();
			endpoints.put(name, list);
		}
		list.add(endpoint);
		return this;
	}

	/**
	 * 替换同名数据节点的全部值
	 */
	public DataBean replaceEndpoint(String name, IEndpoint endpoint) {
		List<IEndpoint> list = new ArrayList<IEndpoint>();
		list.add(endpoint);
		endpoints.put(name, list);
		return this;
	}

	/**
	 * 第一个同名数据节点；名字含 "." 且无此名节点时按路径查找，如 "multi.total" 为子元素 multi 的 total 节点
	 */
	public IEndpoint getEndpoint(String name) {
		List<IEndpoint> list = listEndpoint(name);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private List<IEndpoint> listEndpoint(String name) {
		List<IEndpoint> list = endpoints.get(name);
		if (list == null && name != null) {
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				DataBean parent = getDataBean(name.substring(0, dot));
				if (parent != null) {
					list = parent.listEndpoint(name.substring(dot + 1));
				}
			}
		}
		return list;
	}

	public Object getEndpointValue(String name) {
		IEndpoint endpoint = getEndpoint(name);
		return endpoint == null ? null : endpoint.getValue();
	}

	/**
	 * 同名数据节点的全部值；无此名时返回 null
	 */
	public List<?> getListEndpointValue(String name) {
		List<IEndpoint> list = listEndpoint(name);
		if (list == null) {
			return null;
		}
		List<Object> values = new ArrayList<Object>(list.size());
		for (IEndpoint endpoint : list) {
			values.add(endpoint == null ? null : endpoint.getValue());
		}
		return values;
	}

	public Set<String> getEndpointKeys() {
		return Collections.unmodifiableSet(endpoints.keySet());
	}

	public DataBean addChildElementBean(DataBean bean) {
		childElementBeans.add(bean);
		return this;
	}

	public List<DataBean> getChildElementBeans() {
		return childElementBeans;
	}

	/**
	 * 第一个同名子元素；无则 null。名字可为以 "." 分隔的路径
	 */
	public DataBean getDataBean(String name) {
		List<DataBean> list = getListDataBean(name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 全部同名子元素；无则为空列表。名字可为以 "." 分隔的路径，如 "filerList.filer" 取各 filerList 下的全部 filer
	 */
	public List<DataBean> getListDataBean(String name) {
		List<DataBean> list = children(name);
		if (list.isEmpty() && name != null && name.indexOf('.') > 0) {
			List<DataBean> level = new ArrayList<DataBean>();
			level.add(this);
			for (String segment : name.split("\\.")) {
				List<DataBean> next = new ArrayList<DataBean>();
				for (DataBean bean : level) {
					next.addAll(bean.children(segment));
				}
				level = next;
			}
			list = level;
		}
		return list;
	}

	private List<DataBean> children(String name) {
		List<DataBean> list = new ArrayList<DataBean>();
		for (DataBean bean : childElementBeans) {
			if (name == null ? bean.elementName == null : name.equals(bean.elementName)) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 按值的类型生成内置数据节点
	 */
	public static IEndpoint getEndpoint(Object value) {
		if (value instanceof IEndpoint) {
			return (IEndpoint) value;
		} else if (value instanceof String || value instanceof Character || value instanceof Byte || value instanceof Enum) {
			return new StringEndpoint().setByTarget(value);
		} else if (value instanceof Integer || value instanceof Short) {
			return new IntegerEndpoint().setByTarget(value);
		} else if (value instanceof Long || value instanceof BigInteger) {
			return new LongEndpoint().setByTarget(value);
		} else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
			return new DecimalEndpoint().setByTarget(value);
		} else if (value instanceof Boolean) {
			return new BooleanEndpoint().setByTarget(value);
		} else if (value instanceof Date) {
			return new TimeEndpoint().setByTarget(value);
		} else if (value instanceof FileEndpoint.FileItem) {
			return new FileEndpoint().setByTarget(value);
		}
		throw new IllegalArgumentException("Unsupported DataBean Data Type: " + (value == null ? null : value.getClass()));
	}

	private static String suffixOf(IEndpoint endpoint) {
		DMT dmt = endpoint.getClass().getAnnotation(DMT.class);
		return dmt == null ? "" : "." + dmt.suffix();
	}

	private static List<IEndpoint> present(List<IEndpoint> list) {
		List<IEndpoint> result = new ArrayList<IEndpoint>(list.size());
		for (IEndpoint endpoint : list) {
			if (endpoint != null && endpoint.getValue() != null) {
				result.add(endpoint);
			}
		}
		return result;
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder("{");
		appendJson(sb);
		return sb.append('}').toString();
	}

	private void appendJson(StringBuilder sb) {
		sb.append(quote(elementName == null ? "" : elementName)).append(":[");
		boolean first = true;
		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, List<IEndpoint>> entry : endpoints.entrySet()) {
			List<IEndpoint> list = present(entry.getValue());
			if (list.isEmpty()) {
				continue;
			}
			if (fields.length() > 0) {
				fields.append(',');
			}
			fields.append(quote(entry.getKey() + suffixOf(list.get(0)))).append(':');
			if (list.size() == 1) {
				fields.append(list.get(0).toJsonValue());
			} else {
				fields.append('[');
				for (int i = 0; i < list.size(); i++) {
					if (i > 0) {
						fields.append(',');
					}
					fields.append(list.get(i).toJsonValue());
				}
				fields.append(']');
			}
		}
		if (fields.length() > 0) {
			sb.append('{').append(fields).append('}');
			first = false;
		}
		for (DataBean child : childElementBeans) {
			if (!first) {
				sb.append(',');
			}
			sb.append('{');
			child.appendJson(sb);
			sb.append('}');
			first = false;
		}
		sb.append(']');
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		appendXml(sb);
		return sb.toString();
	}

	private void appendXml(StringBuilder sb) {
		String name = elementName == null ? "" : elementName;
		sb.append('<').append(name).append('>');
		for (Map.Entry<String, List<IEndpoint>> entry : endpoints.entrySet()) {
			for (IEndpoint endpoint : present(entry.getValue())) {
				String tag = entry.getKey() + suffixOf(endpoint);
				sb.append('<').append(tag).append('>').append(endpoint.toXmlValue()).append("</").append(tag).append('>');
			}
		}
		for (DataBean child : childElementBeans) {
			child.appendXml(sb);
		}
		sb.append("</").append(name).append('>');
	}

	private static String quote(String s) {
		return StringEndpoint.get(s).toJsonValue();
	}

	@Override
	public String toString() {
		return toJson();
	}
}
