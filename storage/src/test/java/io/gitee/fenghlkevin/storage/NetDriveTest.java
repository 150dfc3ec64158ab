package io.gitee.fenghlkevin.storage;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import org.dromara.x.file.storage.spring.EnableFileStorage;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockPart;
import org.springframework.test.web.servlet.MockMvc;

/**
 * With an empty domain the tests expect urls to be relative paths such as docs/ plus a name. Both
 * download domains point at the access pattern, so rawUrl and redirect targets can be fetched
 * through MockMvc.
 */
@SpringBootTest(properties = {"dromara.x-file-storage.default-platform=local",
        "dromara.x-file-storage.local-plus[0].platform=local", "dromara.x-file-storage.local-plus[0].enable-storage=true",
        "dromara.x-file-storage.local-plus[0].enable-access=true", "dromara.x-file-storage.local-plus[0].domain=",
        "dromara.x-file-storage.local-plus[0].path-patterns=/netdrive/**",
        "dromara.x-file-storage.local-plus[0].storage-path=${user.dir}/target/netdrive/",
        "dromara.download.domain-inner=http://localhost/netdrive/", "dromara.download.domain-outer=http://localhost/netdrive/"})
@AutoConfigureMockMvc
class NetDriveTest {

    // EnableFileStorage activates the storage library setup that the properties above configure.
    @EnableFileStorage
    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    static class App {
    }

    @Autowired
    private MockMvc mockMvc;

    private DocumentContext upload(String path) throws Exception {
        // The path goes as a text/plain multipart part next to the file part named multipartFile,
        // not as a query parameter.
        MockPart pathPart = new MockPart("path", path.getBytes());
        pathPart.getHeaders().setContentType(MediaType.TEXT_PLAIN);
        // Returns the parsed JSON so callers can read any field, such as $.data.url.
        return JsonPath.parse(mockMvc.perform(multipart("/file/upload").part(pathPart)
                        .file(new MockMultipartFile("multipartFile", "note.txt", "text/plain", "hello".getBytes())))
                .andReturn().getResponse().getContentAsString());
    }

    private String uploadedUrl() throws Exception {
        return upload("docs/").read("$.data.url");
    }

    @Test
    void uploadAnswersUrlAndFetchableRawUrl() throws Exception {
        DocumentContext result = upload("docs/");
        String url = result.read("$.data.url");
        // Fetching through the access path shows the bytes were stored where the url points.
        assertThat(url).startsWith("docs/").endsWith(".txt");
        assertThat(result.read("$.data.rawUrl", String.class)).isEqualTo("http://localhost/netdrive/" + url);
        mockMvc.perform(get("/netdrive/" + url)).andExpect(content().string("hello"));
    }

    @Test
    void infoAnswersTheStoredDetails() throws Exception {
        String url = uploadedUrl();
        // size is 5 because hello is five bytes, and filename is the url with the docs/ prefix
        // removed.
        mockMvc.perform(get("/file/info").param("url", url))
                .andExpect(jsonPath("$.data.url").value(url))
                .andExpect(jsonPath("$.data.originalFilename").value("note.txt"))
                .andExpect(jsonPath("$.data.size").value(5))
                .andExpect(jsonPath("$.data.platform").value("local"))
                .andExpect(jsonPath("$.data.path").value("docs/"))
                .andExpect(jsonPath("$.data.filename").value(url.substring("docs/".length())));
    }

    @Test
    void deleteSucceedsOnceThenFails() throws Exception {
        String url = uploadedUrl();
        mockMvc.perform(delete("/file/delete").param("url", url))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("删除成功"));
        // A 404 after deletion shows the file itself left storage, not only its record.
        mockMvc.perform(get("/netdrive/" + url)).andExpect(result -> assertThat(result.getResponse().getStatus()).isEqualTo(404));
        // The record is already gone, so the second delete finds nothing and answers code 1.
        mockMvc.perform(delete("/file/delete").param("url", url))
                .andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.msg").value("删除失败"));
    }

    @Test
    void downloadAnswersTheBytesUnderTheOriginalOrGivenName() throws Exception {
        String url = uploadedUrl();
        mockMvc.perform(get("/file/download").param("url", url))
                .andExpect(content().string("hello"))
                .andExpect(header().string("Content-Disposition", "attachment; filename=note.txt"));
        // A non-ASCII name is sent percent-encoded as UTF-8 in the Content-Disposition header.
        mockMvc.perform(get("/file/download").param("url", url).param("fileName", "其它.txt"))
                .andExpect(header().string("Content-Disposition", "attachment; filename=%E5%85%B6%E5%AE%83.txt"));
    }

    @Test
    void redirectPointsAtOuterDomainPlusUrl() throws Exception {
        String url = uploadedUrl();
        mockMvc.perform(get("/file/download/redirect").param("url", url))
                .andExpect(redirectedUrl("http://localhost/netdrive/" + url));
    }

    @Test
    void updateStoresNewContentUnderTheSameUrl() throws Exception {
        String url = uploadedUrl();
        // The raw text/plain body becomes the new content, and the url in the reply must match the
        // one updated.
        mockMvc.perform(post("/file/editor/update").param("url", url).contentType(MediaType.TEXT_PLAIN).content("changed"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data.url").value(url));
        mockMvc.perform(get("/file/download").param("url", url)).andExpect(content().string("changed"));
        // An url with no record answers code 1.
        mockMvc.perform(post("/file/editor/update").param("url", "docs/none.txt").content("changed"))
                .andExpect(jsonPath("$.code").value(1));
    }

    @Test
    void readerListsFilesAndFolders() throws Exception {
        String url = uploadedUrl();
        mockMvc.perform(get("/file/reader/read").param("path", "docs/"))
                .andExpect(jsonPath("$.data.fileList[*].url").value(hasItem(url)));
        // Listing the empty root path shows docs as a folder name, not as a file.
        mockMvc.perform(get("/file/reader/read").param("path", ""))
                .andExpect(jsonPath("$.data.dirList").value(hasItem("docs")));
    }
}
