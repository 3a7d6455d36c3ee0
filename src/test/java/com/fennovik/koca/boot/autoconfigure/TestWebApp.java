/*
 * Spring configuration that every autoconfigure test starts with its own properties: it enables
 * auto-configuration, imports a REST controller and a method-validated service, and registers a
 * Loads list with two AppLoader beans that append their order to it. The tests check the outcome
 * through these beans and through the controller's endpoints, whose bodies are the Named and
 * Sample types.
 */
package com.fennovik.koca.boot.autoconfigure;

import com.fennovik.koca.core.context.AppLoader;
import com.fennovik.koca.core.exception.BizException;
import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.exception.MutableCodeMessage;
import com.fennovik.koca.core.protocol.Result;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The test program: every auto-configuration from spring.factories, a controller, a validated bean and two loaders.
 */
@Configuration(proxyBeanMethods = false)
@EnableAutoConfiguration
@Import({TestWebApp.TestController.class, TestWebApp.GreetService.class})
public class TestWebApp {

    @Bean
    public Loads loads() {
        return new Loads();
    }

    // secondLoader is declared before firstLoader, so finding 1 then 2 in Loads shows the loaders
    // ran by getOrder rather than by declaration order.
    @Bean
    public AppLoader secondLoader(Loads loads) {
        return new OrderedLoader(2, loads);
    }

    @Bean
    public AppLoader firstLoader(Loads loads) {
        return new OrderedLoader(1, loads);
    }

    public static class Loads {
        /**
         * Plain unsynchronized list; each load() call appends its loader's order, so the list
         * records which loaders ran and in what sequence.
         */
        public final List<Integer> orders = new ArrayList<>();
    }

    static class OrderedLoader implements AppLoader {
        private final int order;
        private final Loads loads;

        OrderedLoader(int order, Loads loads) {
            this.order = order;
            this.loads = loads;
        }

        @Override
        public int getOrder() {
            return order;
        }

        @Override
        public void load() {
            loads.orders.add(order);
        }
    }

    public static class Named {
        /**
         * The braces make the message a key that Bean Validation resolves through the message
         * source, not literal text.
         */
        @NotBlank(message = "{koca.web.test.name}")
        public String name;
    }

    // Fields have fixed values so tests can match the serialized text exactly: a boxed Long, a
    // primitive int and boolean, the epoch Date and a String left null.
    public static class Sample {
        public Long id = 9007199254740993L;
        public int n = 1;
        public boolean ok = true;
        public Date date = new Date(0);
        public String none;
    }

    // @Validated makes Spring check the parameter constraints when greet is called through the
    // bean; WebAutoConfigurationTest calls it with both arguments invalid.
    @Validated
    public static class GreetService {
        public String greet(@NotBlank String name, @Min(1) int times) {
            return name + times;
        }
    }

    @RestController
    public static class TestController {
        /**
         * One handler serves three paths so the encryption tests can compare an encrypted path, an
         * ignored one and a decrypt-only one with identical echo behaviour.
         */
        @PostMapping({"/echo", "/half", "/open"})
        public Named echo(@Valid @RequestBody Named body) {
            return body;
        }

        @GetMapping("/json")
        public Sample json() {
            return new Sample();
        }

        @GetMapping("/param")
        public String param(@RequestParam String name) {
            return name;
        }

        @GetMapping("/biz")
        public String biz() {
            // Business error with code 900100 and a message pattern with argument x;
            // WebEncryptServletTest looks for that code in the encrypted error body.
            throw new BizException("900100", "biz {0}", "x");
        }

        @GetMapping("/sql")
        public String sql() {
            throw new IllegalStateException("wrapped", new SQLException("bad sql"));
        }

        @GetMapping("/boom")
        public String boom() {
            throw new IllegalStateException("boom");
        }

        @GetMapping("/forbidden")
        public void forbidden(HttpServletResponse response) throws IOException {
            // Goes through the servlet error path with 403, which WebAutoConfigurationTest expects
            // to keep Boot's default error body.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }

        @GetMapping("/hello")
        public Result<Void> hello() {
            // The message has a {0} slot filled from the argument array; I18nToStringTest expects
            // msg in the request's language with koca in that slot.
            return new Result<>(new MutableCodeMessage("900001", "原文 {0}", ExceptionLevel.LEVEL_NORMAL), new Object[]{"koca"});
        }

        @GetMapping("/untranslated")
        public Result<Void> untranslated() {
            // No arguments are passed; under en the expected msg is exactly this text.
            return new Result<>(new MutableCodeMessage("900002", "原文", ExceptionLevel.LEVEL_NORMAL), null);
        }
    }
}
