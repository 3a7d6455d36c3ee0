package com.fennovik.koca.bex;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fennovik.koca.bex.controller.BexLogRecorder;
import com.fennovik.koca.bex.executor.NullBexFallback;
import com.fennovik.koca.bex.facade.ApiServiceFacade;
import com.fennovik.koca.bex.init.BexApiValidator;
import com.fennovik.koca.cache.core.CacheManager;
import com.fennovik.koca.kcbp.client.KcbpClient;
import com.fennovik.koca.mq.MessageSender;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The bex files of bex/ run over HTTP on MariaDB: koca_bex_a (the default data source) and koca_bex_b.
 */
@SpringBootTest(classes = BexApiTest.App.class, properties = {
        "koca.jdbc.default-data-source-id=a",
        "koca.jdbc.data-sources[0].id=a",
        "koca.jdbc.data-sources[0].url=" + BexApiTest.URL + "koca_bex_a",
        "koca.jdbc.data-sources[0].username=root",
        "koca.jdbc.data-sources[1].id=b",
        "koca.jdbc.data-sources[1].url=" + BexApiTest.URL + "koca_bex_b",
        "koca.jdbc.data-sources[1].username=root",
        "mybatis.mapper-locations=classpath:bex/koca-bex-mapper.xml",
        "koca.bex.black-list=koca.black, koca.other",
        "koca.bex.param.allow-empty-string=false",
        "koca.bex.common-params.all-bex-type[0].name=operator",
        "koca.bex.common-params.all-bex-type[0].request-key=X-Koca-Operator",
        "koca.bex.common-params.bex-types[0].types=java",
        "koca.bex.common-params.bex-types[0].params[0].name=javaOnly",
        "koca.cache.bexCaches[0].cacheName=koca_bex_dict",
        "koca.cache.bexCaches[0].bexId=koca.dict.list",
        "koca.cache.bexCaches[0].keyField=code",
        "koca.cache.bexCaches[0].refreshBexIds=koca.dict.update",
        "koca.cache.sync.enabled=true",
        "koca.cache.sync.topic=koca_bex_topic"})
@AutoConfigureMockMvc
class BexApiTest {

    // Each data source appends its schema name, for example URL + "koca_bex_a"; schemas() connects
    // without a schema so that it can create both.
    static final String URL = "jdbc:mysql://127.0.0.1:3306/";

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private App app;

    // CREATE OR REPLACE rebuilds the tables and refills them on every run, so the counts asserted
    // below hold whatever earlier runs left: 3 users in a, 2 in b, 3 dict rows.
    @BeforeAll
    static void schemas() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             Statement statement = connection.createStatement()) {
            for (String sql : new String[] {"CREATE DATABASE IF NOT EXISTS koca_bex_a", "CREATE DATABASE IF NOT EXISTS koca_bex_b",
                    "CREATE OR REPLACE TABLE koca_bex_a.users (name VARCHAR(20), age INT)",
                    "INSERT INTO koca_bex_a.users VALUES ('a1', 1), ('a2', 2), ('a3', 3)",
                    "CREATE OR REPLACE TABLE koca_bex_a.dict (code VARCHAR(10), text VARCHAR(20))",
                    "INSERT INTO koca_bex_a.dict VALUES ('1', '正常'), ('2', '冻结'), ('3', '销户')",
                    "CREATE OR REPLACE TABLE koca_bex_b.users (name VARCHAR(20), age INT)",
                    "INSERT INTO koca_bex_b.users VALUES ('b-old', 30), ('b-young', 10)",
                    "CREATE OR REPLACE PROCEDURE koca_bex_b.koca_bex_users(IN min_age INT) "
                            + "SELECT name, age FROM koca_bex_b.users WHERE age >= min_age ORDER BY name"}) {
                statement.execute(sql);
            }
        }
    }

    @Test
    void javaApiResultIsEnhancedFieldByField() throws Exception {
        // The service returns name, an empty remark, a LocalDate, codes 1 and 2 and unmasked
        // numbers. The response is expected to rename name to userName, fill remark, format the
        // date, echo the request's channel, and turn 1 and 2 into the dict texts 正常 and 冻结.
        // Personal fields are expected to be masked, for example idCard keeps its first 6 and last
        // 4 characters.
        DocumentContext result = call("koca.user.get", "{\"name\": \"张三\", \"nick\": \"x\", \"channel\": \"app\"}");
        assertThat(text(result, "$.code")).isEqualTo("0");
        Map<String, Object> row = result.read("$.data");
        assertThat(row).doesNotContainKey("name").containsEntry("userName", "张三").containsEntry("remark", "无")
                .containsEntry("birthday", "1990-01-02").containsEntry("channel", "app")
                .containsEntry("status", "正常").containsEntry("level", "冻结")
                .containsEntry("email", "z*******@example.com").containsEntry("idCard", "110101********1234")
                .containsEntry("bankCard", "622202*********0123").containsEntry("linkAccount", "*******8901")
                .containsEntry("realName", "张**").containsEntry("mobile", "138****5678").containsEntry("phone", "010-****5678");
        // The service's 0.12345 is expected back as 12.35, that is scaled by 100 and kept to two
        // decimals.
        assertThat(String.valueOf(row.get("rate"))).isEqualTo("12.35");
    }

    @Test
    void mybatisProcAndKcbpApisRun() throws Exception {
        // Page 2 of size 2 over the 3 rows of koca_bex_a.users leaves only a3, while total still
        // counts 3. The procedure on b with min_age 20 then keeps b-old (30) and drops b-young
        // (10).
        DocumentContext page = call("koca.user.page", "{\"pageNum\": 2, \"pageSize\": 2}");
        assertThat(text(page, "$.total")).isEqualTo("3");
        assertThat(text(page, "$.pageList[*].name")).isEqualTo("[\"a3\"]");
        // the procedure runs on the data source b
        assertThat(text(call("koca.user.proc", "{\"min_age\": 20}"), "$.data[*].name")).isEqualTo("[\"b-old\"]");
        // Headers are passed as name and value pairs. Function 410301 echoes code and operator,
        // turns the fixed price 12.345 into the expected 12.35, and reports javaOnly as none when
        // it is absent.
        DocumentContext quote = call("koca.kcbp.quote", "{\"code\": \"600000\"}", "X-Koca-Operator", "op1", "javaOnly", "j1");
        assertThat(text(quote, "$.data[0].code")).isEqualTo("600000");
        assertThat(text(quote, "$.data[0].price")).isEqualTo("12.35");
        // the common parameter for all types reaches KCBP, the one for java APIs does not
        assertThat(text(quote, "$.data[0].operator")).isEqualTo("op1");
        assertThat(text(quote, "$.data[0].javaOnly")).isEqualTo("none");
    }

    @Test
    void refusedParametersGiveTheirMessages() throws Exception {
        // An empty body has no name, so the required-parameter check refuses it.
        assertRefused(call("koca.user.get", "{}"), "100206", "参数[name]不能为空");
        // 张三四 counts 6 and passes, a further letter makes 7
        assertThat(text(call("koca.user.get", "{\"name\": \"张三四\"}"), "$.code")).isEqualTo("0");
        assertRefused(call("koca.user.get", "{\"name\": \"张三四a\"}"), "100208", "参数[name]长度不能超过6");
        // An empty nick is refused because koca.bex.param.allow-empty-string=false is set in the
        // properties.
        assertRefused(call("koca.user.get", "{\"name\": \"ab\", \"nick\": \"\"}"), "100207", "参数[nick]不能为空串");
    }

    @Test
    void commonParametersReachTheExecutorAndTheMdcHoldsTheId() throws Exception {
        // The body's operator "forged" is expected to give way to the header value op1. The echo
        // also reports the MDC bexId read during the call.
        DocumentContext echo = call("koca.echo", "{\"a\": 1, \"operator\": \"forged\"}", "X-Koca-Operator", "op1", "javaOnly", "j1");
        assertThat(text(echo, "$.data.a")).isEqualTo("1");
        assertThat(text(echo, "$.data.operator")).isEqualTo("op1");
        assertThat(text(echo, "$.data.javaOnly")).isEqualTo("j1");
        assertThat(text(echo, "$.data.mdc")).isEqualTo("koca.echo");
        // MockMvc runs on the test thread, so a null here shows the bexId was removed after the
        // call.
        assertThat(MDC.get("bexId")).isNull();
    }

    @Test
    void blacklistedUnknownAndRefusedIdsAndFailingExecutorsGiveErrorResults() throws Exception {
        // Blacklisted (listed in koca.bex.black-list), unknown, and rejected by the validator
        // bean: all three give the same code and message.
        for (String id : new String[] {"koca.black", "koca.nope", "koca.refused"}) {
            assertRefused(call(id, "{}"), "100201", "接口[" + id + "]不存在");
        }
        // Only 410301 is registered on the KCBP client, so this call fails, and the executor's
        // message is expected after the 100299 prefix text.
        assertRefused(call("koca.kcbp.missing", "{}"), "100299", "接口[koca.kcbp.missing]执行失败:KCBP function 999999 does not exist");
    }

    @Test
    void nullResultGoesThroughTheFallback() throws Exception {
        // A null body sends no content. The service's none() returns null, so the fallback bean
        // answers with the API id.
        assertThat(text(call("koca.none", null), "$.data.fallback")).isEqualTo("koca.none");
    }

    @Test
    void multiRunsSeveralApisAndTheRecorderSeesEachCall() throws Exception {
        // The recorder appends every call made in this shared context, so the list is cleared
        // first.
        app.recorded.clear();
        DocumentContext results = perform(post("/bex/multi").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"bexId\": \"koca.echo\", \"params\": {\"a\": 2}}, {\"bexId\": \"koca.nope\"}]"));
        // A failing entry gets its own error result in its slot while the first entry still
        // succeeds.
        assertThat(text(results, "$[0].data.a")).isEqualTo("2");
        assertThat(text(results, "$[0].data.mdc")).isEqualTo("koca.echo");
        assertThat(text(results, "$[1].code")).isEqualTo("100201");
        assertThat(app.recorded).containsExactly("koca.echo:0", "koca.nope:100201");
    }

    @Test
    void callOfAChangingApiReloadsItsCacheAndTheChangeIsSent() throws Exception {
        // loaded at start from koca_bex_a.dict
        assertThat(CacheManager.get("koca_bex_dict", "3")).isEqualTo(Map.of("code", "3", "text", "销户"));
        // The first assertion needs the cache filled at start from the row code 3 = 销户, written by
        // schemas(). The list is cleared so only this test's messages are counted.
        app.sent.clear();
        // After the update the cache holds the new text 注销, and one message "topic:cache name" is
        // sent, matching the sender lambda's format.
        assertThat(text(call("koca.dict.update", "{\"code\": \"3\", \"text\": \"注销\"}"), "$.data")).isEqualTo("1");
        assertThat(CacheManager.get("koca_bex_dict", "3")).isEqualTo(Map.of("code", "3", "text", "注销"));
        assertThat(app.sent).containsExactly("koca_bex_topic:koca_bex_dict");
        // a failed call reloads nothing
        call("koca.dict.update", "{}");
        // The empty call fails, so no second message is expected.
        assertThat(app.sent).hasSize(1);
    }

    // WebApplicationContextRunner builds a separate small context from Plain, without this class's
    // properties. This lets koca.bex.enabled=false be checked on its own, and hasNotFailed shows
    // that the bex cache setting does not break startup while bex is off.
    @Test
    void bexDisabledLeavesNoBexBean() {
        // the bex cache would turn the refresher on, and the loader skips it
        new WebApplicationContextRunner().withUserConfiguration(Plain.class)
                .withPropertyValues("koca.bex.enabled=false", "koca.cache.bexCaches[0].cacheName=koca_bex_off")
                .run(context -> assertThat(context).hasNotFailed().doesNotHaveBean(ApiServiceFacade.class)
                        .doesNotHaveBean(com.fennovik.koca.cache.bex.BexCacheRefreshAspect.class)
                        .doesNotHaveBean(com.fennovik.koca.bex.init.BexConfigLoader.class)
                        .doesNotHaveBean(com.fennovik.koca.bex.executor.ServiceExecutor.class)
                        .doesNotHaveBean(com.fennovik.koca.bex.support.ResultHandler.class)
                        .doesNotHaveBean(com.fennovik.koca.bex.support.MaskHandler.class)
                        .doesNotHaveBean(com.fennovik.koca.bex.controller.ApiController.class));
    }

    private static void assertRefused(DocumentContext result, String code, String msg) {
        assertThat(text(result, "$.code")).isEqualTo(code);
        assertThat(text(result, "$.msg")).isEqualTo(msg);
    }

    // Headers come as name and value pairs and i steps by 2, so an odd number of strings fails
    // with an index past the end.
    private DocumentContext call(String id, String body, String... headers) throws Exception {
        MockHttpServletRequestBuilder request = post("/bex/" + id).contentType(MediaType.APPLICATION_JSON);
        // With a null body the request carries no content.
        if (body != null) {
            request.content(body);
        }
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return perform(request);
    }

    private DocumentContext perform(MockHttpServletRequestBuilder request) throws Exception {
        // Every call expects HTTP 200, refusals included, since errors travel in the JSON code and
        // msg. The body is read as UTF-8 so Chinese messages compare correctly.
        return JsonPath.parse(mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }

    private static String text(DocumentContext context, String path) {
        // String.valueOf turns a read list into JSON-like text, for example ["a3"], which the
        // assertions compare verbatim.
        Object value = context.read(path);
        return String.valueOf(value);
    }

    // Only auto-configuration and no beans of its own, for the disabled-bex context.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Plain {
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        /**
         * Thread-safe lists that the recorder and sender beans append to and the tests read and
         * clear.
         */
        final List<String> recorded = new CopyOnWriteArrayList<>();
        final List<String> sent = new CopyOnWriteArrayList<>();

        @Bean
        Service kocaBexService() {
            return new Service();
        }

        @Bean
        KcbpClient kcbpClient() {
            KcbpClient client = new KcbpClient();
            // The handler answers one row from the request map, with a fixed price and javaOnly
            // defaulting to "none".
            client.register("410301", request -> List.of(Map.of("code", request.get("code"), "price", "12.345",
                    "operator", request.get("operator"), "javaOnly", request.getOrDefault("javaOnly", "none"))));
            return client;
        }

        @Bean
        NullBexFallback fallback() {
            // Invoked when an API returns null; answers the API id under "fallback".
            return (api, params) -> Map.of("fallback", api.getId());
        }

        @Bean
        BexApiValidator validator() {
            // Accepts every API except ids ending in .refused, such as koca.refused.
            return api -> !api.getId().endsWith(".refused");
        }

        @Bean
        MessageSender messageSender() {
            // Records "topic:message", for example koca_bex_topic:koca_bex_dict.
            return (topic, message) -> sent.add(topic + ":" + message);
        }

        @Bean
        BexLogRecorder recorder() {
            // Records id and result code, for example koca.echo:0 or koca.nope:100201.
            return (bexId, body, result, costMillis) -> recorded.add(bexId + ":" + result.getCode());
        }
    }

    public static class Service {
        /**
         * Values before enhancement, to compare with the expected ones: bankCard
         * 6222021234567890123 is expected as 622202*********0123.
         */
        public Map<String, Object> user(String name, String nick) {
            Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("name", name);
            row.put("remark", "");
            row.put("birthday", LocalDate.of(1990, 1, 2));
            row.put("email", "zhangsan@example.com");
            row.put("idCard", "110101199001021234");
            row.put("bankCard", "6222021234567890123");
            row.put("linkAccount", "12345678901");
            row.put("realName", "张三丰");
            row.put("mobile", "13812345678");
            row.put("phone", "010-12345678");
            row.put("rate", 0.12345);
            row.put("status", "1");
            row.put("level", "2");
            return row;
        }

        public Map<String, Object> echo(Map<String, Object> params) {
            // The parameters are copied so that the caller's map is not changed, and the MDC bexId
            // is read while the call is running.
            Map<String, Object> result = new java.util.LinkedHashMap<>(params);
            result.put("mdc", MDC.get("bexId"));
            return result;
        }

        /**
         * A null result sends the call through the fallback bean.
         */
        public Object none() {
            return null;
        }
    }
}
