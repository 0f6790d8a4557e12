/*
 * Reads JSON with a streaming Jackson parser and builds a DataBean tree in one forward pass.
 * parseJson expects an outer object whose field names become root beans, each holding an array.
 * recursionJsonToken walks the fields inside those arrays. A key ending with a registered suffix
 * becomes an endpoint on the current bean, and any other key becomes a child bean whose value must
 * again be an array. getEndpoint converts the current token into the endpoint type chosen by the
 * suffix, and all three methods share one parser positioned by the caller's loop.
 */
package com.alritro.meap.core.dmo.support.json;

import com.alritro.meap.core.common.utils.ConvertUtil;
import com.alritro.meap.core.common.utils.DateUtil;
import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.common.utils.ValidateUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.ICustomEndpoint;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.DecimalEndpoint;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.dmo.endpoint.TimeEndpoint;
import com.alritro.meap.core.dmo.support.AbstractDataBeanParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class JacksonDataBeanParser extends AbstractDataBeanParser {
	@Override
	protected DataBean doParse(String data) {
		try {
			return parseJson(data);
		} catch (Exception e) {
			// Any failure, including the RuntimeException that parseJson raises, reaches callers
			// as an unchecked RuntimeException after its stack trace is printed.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private DataBean parseJson(String json) throws JsonParseException, IOException {
		DataBean rootDataBean = null;
		JsonFactory jsonFactory = new JsonFactory();
		JsonParser jsonParser = jsonFactory.createJsonParser(json);
		try {
			// Each top-level field name starts a new root bean, so when the outer object has
			// several fields, only the last one's bean is returned.
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
					rootDataBean = new DataBean(jsonParser.getCurrentName());
					JsonDataBean jsonDataBean = JsonDataBean.get(rootDataBean.getElementName(), rootDataBean);
					// The root field's value must be an array. Object brackets inside it are
					// passed over, because the inner loop acts only on field names.
					if (jsonParser.nextToken() != JsonToken.START_ARRAY) throw new RuntimeException(" json parse error!!!");
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
							recursionJsonToken(jsonParser, jsonDataBean);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Closing in finally releases the parser whether parsing ends normally or by
			// exception.
			jsonParser.close();
		}
		return rootDataBean;
	}

	private void recursionJsonToken(JsonParser jsonParser, JsonDataBean parentJsonDataBean) throws Exception {
		String elementName = jsonParser.getCurrentName();
		boolean isEndpoint = false;

		// The first matching suffix in the registry's iteration order wins. If one registered
		// suffix ends with another, which of them applies is not fixed.
		for (String endWith : getSupoortEndpointEndWith()) {
			if (!elementName.endsWith(endWith))
				continue;
			Class<? extends IEndpoint> clazz = getEndpointClassByEndWith(endWith);
			if (clazz != null) {
				// An array value yields one endpoint per element, all put under the same name. For
				// example, with a registered suffix .x, the key tags.x holding three strings leads
				// to three putEndpoint calls for tags.
				if (jsonParser.nextToken() == JsonToken.START_ARRAY) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						IEndpoint endpoint = getEndpoint(clazz, jsonParser);
						// lastIndexOf strips only the trailing suffix: with suffix .x,
						// price.total.x becomes price.total.
						parentJsonDataBean.dataBean.putEndpoint(elementName.substring(0, elementName.lastIndexOf(endWith)), endpoint);
					}
				} else {
					// A scalar or object value is passed to getEndpoint with the parser still on
					// that value's first token.
					IEndpoint endpoint = getEndpoint(clazz, jsonParser);
					parentJsonDataBean.dataBean.putEndpoint(elementName.substring(0, elementName.lastIndexOf(endWith)), endpoint);
				}
			}
			isEndpoint = true;
			break;
		}

		// Keys without a suffix become child beans. Their path joins the parent path and the name,
		// so items under the root order gets the path order.items.
		if (!isEndpoint) {
			DataBean bean = new DataBean(elementName);
			parentJsonDataBean.dataBean.addChildElementBean(bean);
			JsonDataBean jsonDataBean = JsonDataBean.get(bean.getElementName(), bean);
			jsonDataBean.elementPath = StringUtil.join(parentJsonDataBean.elementPath , "." , elementName);
			JsonToken token = jsonParser.nextToken();
			// A child bean's value has to be an array; otherwise parsing stops with a
			// RuntimeException.
			if(token != JsonToken.START_ARRAY) throw new RuntimeException(" json parse error!!!");
			while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
					recursionJsonToken(jsonParser, jsonDataBean);
				}
			}
		}
	}
	
	private IEndpoint getEndpoint(Class<? extends IEndpoint> clazz , JsonParser jsonParser) throws IllegalAccessException , JsonParseException , IOException{
		IEndpoint endpoint = null;
		
		// Custom endpoints are checked first and need an accessible no-argument constructor. The
		// endpoint is whatever setByJson returns for the shared parser.
		if(ICustomEndpoint.class.isAssignableFrom(clazz)){
			try {
				endpoint = ((ICustomEndpoint) clazz.newInstance()).setByJson(jsonParser);
			} catch (InstantiationException e) {
				throw new RuntimeException(" Custom Endpoint must has a default constructor ");
			}
		} else if (clazz.isAssignableFrom(BooleanEndpoint.class)) {
			// clazz.isAssignableFrom(X.class) is true when clazz is X or a supertype of X. Here
			// the token text is compared with "1" rather than read as a JSON boolean.
			endpoint = (BooleanEndpoint.get(ValidateUtil.isEquals("1", jsonParser.getText())));
		} else if (clazz.isAssignableFrom(DecimalEndpoint.class)) {
			endpoint = (DecimalEndpoint.get(StringUtil.getBigDecimal(jsonParser.getText())));
		} else if (clazz.isAssignableFrom(FileEndpoint.class)) {
			// File values are objects. Every field/text pair up to the closing brace goes into the
			// map, and any of the three expected keys that is absent is passed on as null.
			Map<String, String> map = new HashMap<String, String>();
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
					map.put(jsonParser.getCurrentName(),jsonParser.nextTextValue());
				}
			}
			// The content field is Base64-decoded into the file's bytes, while the name and type
			// are passed on as text.
			endpoint = (FileEndpoint.get(map.get(FileEndpoint.FILE_NAME_ENDPOINT),
					map.get(FileEndpoint.FILE_TYPE_ENDPOINT),
					ConvertUtil.convertDecodeBase64(map.get(FileEndpoint.FILE_CONTENT_ENDPOINT))));
		} else if (clazz.isAssignableFrom(IntegerEndpoint.class)) {
			endpoint = (IntegerEndpoint.get(StringUtil.getInt(jsonParser.getText())));
		} else if (clazz.isAssignableFrom(LongEndpoint.class)) {
			endpoint = (LongEndpoint.get(StringUtil.getLong(jsonParser.getText())));
		} else if (clazz.isAssignableFrom(StringEndpoint.class)) {
			endpoint = (StringEndpoint.get(jsonParser.getText()));
		} else if (clazz.isAssignableFrom(TimeEndpoint.class)) {
			// Time text is parsed with the fixed pattern yyyy-MM-dd HH:mm:ss.
			endpoint = (TimeEndpoint.get(DateUtil.parse(jsonParser.getText(), "yyyy-MM-dd HH:mm:ss")));
		} else {
			// Reached by a suffix-mapped class that is neither custom nor one of the built-in
			// endpoint types or their supertypes.
			throw new RuntimeException("Unsupported DataBean Data Type Exception");
		}
		
		return endpoint;
	}

	/**
	 * Pairs a bean with its dotted element path during the walk; a root bean's path is just its
	 * own name.
	 */
	private static class JsonDataBean {
		DataBean dataBean;
		String elementPath;

		private static JsonDataBean get(String elementPath, DataBean dataBean) {
			JsonDataBean me = new JsonDataBean();
			me.elementPath = elementPath;
			me.dataBean = dataBean;
			return me;
		}
	}
}
