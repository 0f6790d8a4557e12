/*
 * Tests the form validator against the rule file nsmeap_login_validation.xml, including a
 * BeanShell condition that applies a stricter rule only to the administrator. The same file also
 * checks that the JSON and XML DataBean parsers read back what a DataBean writes, and that DmoUtil
 * rebuilds a bean that holds a list of nested beans.
 */
package com.alritro.rmad.meap;

import android.app.Application;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.DmoUtil;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser;
import com.alritro.meap.core.dmo.support.xml.Dom4jDataBeanParser;
import com.alritro.meap.validator.NSMeapValidationMessage;
import com.alritro.meap.validator.NSMeapValidationMessageWrapper;
import com.alritro.meap.validator.NSMeapValidatorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rule-file validation with BeanShell conditions, and the JSON and XML data-bean parsers. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    /**
     * Validates a two-field form against the rule file and returns each failure as "field:
     * message" in the order getInvalidMessages gives them; an empty list means the form passed.
     */
    private static List<String> invalid(String name, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> form = new HashMap<>();
        form.put("name", name);
        form.put("password", password);
        NSMeapValidationMessageWrapper result = NSMeapValidatorUtils.validate("nsmeap_login_validation.xml", form, app);
        List<String> messages = new ArrayList<>();
        for (NSMeapValidationMessage m : result.getInvalidMessages()) {
            messages.add(m.getField() + ": " + m.getMessage());
        }
        return messages;
    }

    @Test
    public void loginRulesCheckEachFieldAndTheAdminCondition() throws Exception {
        assertTrue(invalid("zhangsan", "Abc12345").isEmpty());
        // Both rules fail here: the space in the name breaks the allowed-characters rule, and
        // "abc" is shorter than 6 characters.
        assertEquals(List.of("name: 用户名只能包含字母、数字和下划线", "password: 密码长度应为6到20位"),
                invalid("zhang san", "abc"));
        // the condition applies the stricter rule to the administrator only
        assertEquals(List.of("password: 管理员密码至少10位"), invalid("admin", "Abc12345"));
        // Ten characters meet the administrator's stricter length rule.
        assertTrue(invalid("admin", "Abc1234567").isEmpty());
    }

    @Test
    public void parsersReadBackWhatDataBeansWrite() {
        DataBean bean = new DataBean("b");
        // The title holds < and &, which the XML writer must escape and the parser must unescape.
        bean.putEndpoint("title", StringEndpoint.get("a < b & c"));
        bean.putEndpoint("count", IntegerEndpoint.get(3));
        DataBean child = new DataBean("item");
        child.putEndpoint("id", StringEndpoint.get("i1"));
        bean.addChildElementBean(child);

        // The same bean is written once as JSON and once as XML and parsed back each way, and
        // every assertion below must hold for both parsers.
        for (DataBean read : new DataBean[] { new JacksonDataBeanParser().parse(bean.toJson()),
                new Dom4jDataBeanParser().parse(bean.toXml()) }) {
            assertEquals("a < b & c", read.getEndpointValue("title"));
            // The count must come back as the number 3, not as the text "3".
            assertEquals(3, read.getEndpointValue("count"));
            assertEquals("i1", read.getDataBean("item").getEndpointValue("id"));
        }
    }

    /**
     * Public setters let DmoUtil fill the objects when it rebuilds them from a DataBean.
     */
    public static class Item {
        public String id;
        public void setId(String id) { this.id = id; }
    }

    public static class Order {
        public List<Item> items;
        public void setItems(List<Item> items) { this.items = items; }
    }

    @Test
    public void aListOfNestedBeansComesBackFromItsDataBean() {
        Order order = new Order();
        order.items = new ArrayList<>();
        for (String id : new String[] { "i1", "i2" }) {
            Item item = new Item();
            item.id = id;
            order.items.add(item);
        }
        DataBean read = new JacksonDataBeanParser().parse(DmoUtil.get("order", order).toJson());
        // The map gives Item as the element class for the items list, so the list is rebuilt as
        // Item objects.
        Order back = (Order) DmoUtil.dataBeanToObject(read, Order.class, Map.of("items", Item.class));
        assertEquals(2, back.items.size());
        // The second element checks that the list keeps its order through the round trip.
        assertEquals("i2", back.items.get(1).id);
    }
}
