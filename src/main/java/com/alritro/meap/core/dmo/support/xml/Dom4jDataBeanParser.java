/*
 * Parses an XML string into a tree of DataBean objects. The root element becomes the top bean, and
 * its name is the bean's name. Each child element is checked against the name suffixes supplied by
 * the base class. On a match it becomes a typed endpoint on its parent, keyed by the element name
 * minus the suffix. Otherwise it becomes a nested child bean, and its own children are walked the
 * same way.
 */
package com.alritro.meap.core.dmo.support.xml;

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

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * {@link DataBeanParser} implementor by dom4j.
 * <hr>
 * Tip: this class need <a href="http://dom4j.sourceforge.net/">dom4j</a>
 * support.
 * <hr>
 * 
 */
public class Dom4jDataBeanParser extends AbstractDataBeanParser {

	@Override
	protected DataBean doParse(String data) {
		try {
			return parseXml(data);
		} catch (Exception e) {
			// Malformed XML, a failed reflective call and an unsupported type all surface as one
			// RuntimeException with the original cause attached.
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private DataBean parseXml(String xml) throws DocumentException,
			IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		Document document = null;
		SAXReader reader = new SAXReader();
		// external entities and DTDs are never loaded
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// The whole document is read from the in-memory string, and any entity it references
		// resolves to empty content.
		document = reader.read(new StringReader(xml));
		Element rootElement = document.getRootElement();
		DataBean rootDataBean = new DataBean(rootElement.getName());
		// Only the root's child elements are walked, so text placed directly inside the root is
		// dropped.
		for (Object obj : rootElement.elements()) {
			recursionXmlElement((Element) obj, rootDataBean);
		}
		return rootDataBean;
	}

	@SuppressWarnings("unchecked")
	private void recursionXmlElement(Element element,
			DataBean parentDataBean) throws IllegalArgumentException,
			SecurityException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		String elementName= element.getName();
		boolean isEndpoint = false;
		// Suffixes are tried in the order the base class returns them, and the first one whose
		// class is non-null wins because of the break. The order therefore matters when one suffix
		// is also the ending of another.
		for (String endWith : getSupoortEndpointEndWith()) {
			if (elementName.endsWith(endWith)) {
				Class<? extends IEndpoint> clazz = getEndpointClassByEndWith(endWith);
				// A suffix with no registered class is skipped, and if no other suffix matches,
				// the element falls through to become a nested bean.
				if(clazz == null){
					continue;
				}
				if(ICustomEndpoint.class.isAssignableFrom(clazz)){
					IEndpoint customEndpoint;
					try {
						// Custom endpoint types are instantiated through their no-argument
						// constructor and read the element themselves.
						customEndpoint = ((ICustomEndpoint)clazz.newInstance()).setByXml(element);
					} catch (InstantiationException e) {
						throw new RuntimeException(" Custom Endpoint must has a default constructor ");
					}
					// The key is the name with its trailing suffix removed: for name "abcabc" and
					// suffix "abc", lastIndexOf gives 3, so the key is "abc".
					parentDataBean.putEndpoint(elementName.substring(0, elementName.lastIndexOf(endWith)), customEndpoint);
					isEndpoint = true;
					break;
				}

				IEndpoint endpoint;
				// The built-in types are chosen by testing, in this order, whether clazz is a
				// supertype of each endpoint class.
				if(clazz.isAssignableFrom(BooleanEndpoint.class)){
					// Only trimmed text exactly "1" yields true, so "true" or an empty element
					// yields false.
					endpoint = BooleanEndpoint.get(ValidateUtil.isEquals("1", element.getTextTrim()));
				}else if(clazz.isAssignableFrom(DecimalEndpoint.class)){
					endpoint = DecimalEndpoint.get(StringUtil.getBigDecimal(element.getTextTrim()));
				}else if(clazz.isAssignableFrom(FileEndpoint.class)){
					// A file endpoint reads three child elements rather than its own text, and the
					// content child is Base64-decoded.
					endpoint = FileEndpoint.get(element.elementText(FileEndpoint.FILE_NAME_ENDPOINT),
							element.elementText(FileEndpoint.FILE_TYPE_ENDPOINT),
							ConvertUtil.convertDecodeBase64(element.elementText(FileEndpoint.FILE_CONTENT_ENDPOINT)));
				}else if(clazz.isAssignableFrom(IntegerEndpoint.class)){
					endpoint = IntegerEndpoint.get(StringUtil.getInt(element.getTextTrim()));
				}else if(clazz.isAssignableFrom(LongEndpoint.class)){
					endpoint = LongEndpoint.get(StringUtil.getLong(element.getTextTrim()));
				}else if(clazz.isAssignableFrom(StringEndpoint.class)){
					endpoint = StringEndpoint.get(element.getTextTrim());
				}else if(clazz.isAssignableFrom(TimeEndpoint.class)){
					// The text must follow the pattern with a space between date and time and
					// two-digit fields throughout.
					endpoint = TimeEndpoint.get(DateUtil.parse(element.getTextTrim(), "yyyy-MM-dd HH:mm:ss"));
				}else {
					throw new RuntimeException("Unsupported DataBean Data Type Exception");
				}
				parentDataBean.putEndpoint(elementName.substring(0, elementName.lastIndexOf(endWith)), endpoint);
				isEndpoint = true;
				break;
			}
		}
		// An element matched by no suffix keeps its full name as a child bean, and only its child
		// elements are recursed into.
		if(!isEndpoint){
			DataBean bean = new DataBean(elementName);
			parentDataBean.addChildElementBean(bean);
			for (Object obj : element.elements()) {
				recursionXmlElement((Element) obj, bean);
			}
		}
	}

}
