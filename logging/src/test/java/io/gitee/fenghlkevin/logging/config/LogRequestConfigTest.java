package io.gitee.fenghlkevin.logging.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(properties = {"log.api.enabled=true", "log.api.pattern=/api/**", "log.api.path=target/api-logs"})
@AutoConfigureMockMvc
class LogRequestConfigTest {

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    @Import(Echo.class)
    static class App {
    }

    @RestController
    public static class Echo {
        @PostMapping({"/api/echo", "/other/echo"})
        public String echo(@RequestBody String body) {
            return "echo:" + body;
        }
    }

    @Autowired
    private MockMvc mockMvc;

    @Test
    void matchingRequestIsLoggedToItsOwnFile() throws Exception {
        mockMvc.perform(post("/api/echo").param("name", "n1").content("hello"))
                .andExpect(content().string("echo:hello"));
        // The file name is expected to be "api." followed by the request path with its slashes
        // turned into dots. The request line holds the client address, a number, the path, the
        // parameters as "name:n1," and the body. The response line holds the address, a number and
        // the response body.
        assertThat(Paths.get("target/api-logs/api.api.echo.log")).content()
                .containsPattern("http request:\\[127.0.0.1]\\[\\d+]\\[/api/echo]\\[name:n1,]hello")
                .containsPattern("http response:\\[127.0.0.1]\\[\\d+]echo:hello");
    }

    @Test
    void unmatchedPathIsLeftAlone() throws Exception {
        mockMvc.perform(post("/other/echo").content("hello")).andExpect(content().string("echo:hello"));
        assertThat(Paths.get("target/api-logs/api.other.echo.log")).doesNotExist();
    }
}
