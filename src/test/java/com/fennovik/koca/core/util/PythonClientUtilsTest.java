/*
 * Tests PythonClientUtils.doPython, which runs a script by file name from the folder set in
 * python.filePath, passes list elements as arguments and returns the last line the script prints.
 * Scripts are written into a JUnit temporary folder, and settings reach the code through
 * AppContext from map property sources. The after-each hook clears the static context.
 */
package com.fennovik.koca.core.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.fennovik.koca.core.context.AppContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.env.MapPropertySource;
import org.springframework.context.support.GenericApplicationContext;

class PythonClientUtilsTest {

    @TempDir
    Path dir;

    @AfterEach
    void noContext() {
        new AppContext().setApplicationContext(null);
    }

    @Test
    void runsTheScriptFromTheConfiguredFolder() throws Exception {
        // The script prints two lines and only the last, the joined arguments, comes back; "a b"
        // stays one argument, so arguments are not split on spaces.
        Files.write(dir.resolve("join.py"), "import sys\nprint('start')\nprint('-'.join(sys.argv[1:]))\n".getBytes(StandardCharsets.UTF_8));
        // Prints 50000 lines, so the output must be read while the process runs; the timeout fails
        // the test if it blocks instead.
        Files.write(dir.resolve("long.py"), "for i in range(50000):\n    print(i)\n".getBytes(StandardCharsets.UTF_8));
        // Writes to stderr and exits with status 3; the result is the last line of the error
        // output.
        Files.write(dir.resolve("fail.py"), "import sys\nsys.stderr.write('bad input\\n')\nsys.exit(3)\n".getBytes(StandardCharsets.UTF_8));
        GenericApplicationContext context = new GenericApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.singletonMap("python.filePath", dir.toString())));
        // The charset is set to UTF-8, matching how the scripts were written.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("charset",
                Collections.singletonMap("python.charset", "UTF-8")));
        context.registerBean(AppContext.class);
        context.refresh();
        try {
            assertThat(PythonClientUtils.doPython(Arrays.asList("a b", "c"), "join.py")).isEqualTo("a b-c");
            // more output than a pipe holds
            assertThat(assertTimeoutPreemptively(Duration.ofSeconds(30),
                    () -> PythonClientUtils.doPython(Collections.emptyList(), "long.py"))).isEqualTo("49999");
            // a failing script answers with the last line of its error output
            assertThat(PythonClientUtils.doPython(Collections.emptyList(), "fail.py")).isEqualTo("bad input");
        } finally {
            context.close();
        }
    }

    @Test
    void refusesWhenNoFolderIsConfigured() {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(AppContext.class);
        context.refresh();
        // Without python.filePath, the call throws a RuntimeException with this exact message.
        assertThatThrownBy(() -> PythonClientUtils.doPython(Collections.emptyList(), "join.py"))
                .isInstanceOf(RuntimeException.class).hasMessage("python脚本目录路径未配置！");
        context.close();
    }
}
