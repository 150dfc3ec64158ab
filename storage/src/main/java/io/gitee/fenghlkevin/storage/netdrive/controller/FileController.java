/*
 * Exposes HTTP endpoints under /file that upload, inspect, delete and download stored files, and
 * hands each operation to FileUploadService. The upload and redirect responses build a public link
 * by putting the configured outer download domain in front of the stored file URL and collapsing
 * doubled slashes. The download endpoint sends the file bytes back as an attachment with no-cache
 * headers. It names the attachment after the caller's fileName, or after the stored original name
 * when none is given.
 */
package io.gitee.fenghlkevin.storage.netdrive.controller;

import cn.hutool.core.util.StrUtil;

import io.gitee.fenghlkevin.common.pojo.R;
import io.gitee.fenghlkevin.storage.core.dto.ResultVO;
import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailDownloadVO;
import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailVO;
import io.gitee.fenghlkevin.storage.core.service.FileUploadService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(FileController.REQ_PATH)
public class FileController {

    private static final Logger log = LoggerFactory.getLogger(FileController.class);

    public static final String REQ_PATH = "/file";

    @Autowired
    private FileUploadService fileUploadService;

    @Value("${dromara.download.domain-inner}")
    private String downloadDomainInner;
    /**
     * This base address is put in front of stored file URLs to build the links handed to clients.
     */
    @Value("${dromara.download.domain-outer}")
    private String downloadDomainOuter;

    /**
     * Joins the outer domain to the file's stored URL, then replaces each run of two or more
     * slashes with a single one unless the run follows a colon. For example, a domain ending in
     * "/" joined to a URL starting with "/" gives "//" at the seam, which becomes "/", while the
     * "//" after "https:" is kept.
     */
    private String getRedirectUrl(HttpServletRequest request, FileDetailVO fileDetailVO) {
        // collapse any run of slashes into a single one, except the "//" after the scheme's colon
        String rawUrl = downloadDomainOuter  + fileDetailVO.getUrl();
        return rawUrl.replaceAll("(?<!:)/{2,}", "/");
    }

    @PostMapping("/upload")
    public R<ResultVO> upload(@RequestPart("multipartFile") MultipartFile multipartFile
            , @RequestPart(value = "path", required = false) String path
            , @RequestPart(value = "platform", required = false) String platform
            , HttpServletRequest request, HttpServletResponse response) {
        // path and platform are optional parts, so they reach the service as null when the client
        // leaves them out.
        FileDetailVO upload = fileUploadService.upload(multipartFile, path, platform);
        // The result carries both forms of the address: rawUrl is the full outer-domain link, and
        // url is the stored value exactly as the service returned it.
        ResultVO resultVO = ResultVO.builder().rawUrl(getRedirectUrl(request, upload)).url(upload.getUrl()).build();
        return R.succeed(resultVO);
    }

    @GetMapping("/info")
    public R<FileDetailVO> info(@RequestParam String url) { // -- 通过name接受入参
        return R.succeed(fileUploadService.info(url));
    }

    @DeleteMapping("/delete")
    public R<Boolean> del(@RequestParam String url){
        Boolean del = fileUploadService.del(url);
        // When the service reports false, the response is a failed result carrying the message
        // instead of a success.
        if(!del){
            return R.failed("删除失败");
        }
        return R.succeed("删除成功");
    }

    @GetMapping("/download")
    public ResponseEntity<ByteArrayResource> download(@RequestParam(value = "url", required = true) String url, @RequestParam(value = "fileName", required = false) String fileName) {
        FileDetailDownloadVO downLoadFileResult = fileUploadService.download(url);
        String downLoadFileName = fileName;
        // A fileName that is null, empty or only whitespace falls back to the original filename
        // the service reports.
        if (StrUtil.isBlankIfStr(downLoadFileName)) {
            downLoadFileName = downLoadFileResult.getOriginalFilename();
        }
        HttpHeaders httpHeaders = getHttpHeaders(downLoadFileName);

        // The whole file is held in memory as one byte array and sent with a generic binary
        // content type, so the browser saves it instead of showing it.
        return ResponseEntity.ok()
                .headers(httpHeaders)
                .contentType(MediaType.parseMediaType("application/octet-stream"))
                .body(new ByteArrayResource(downLoadFileResult.getFileContent()));
    }

    @GetMapping("/download/redirect")
    public void downloadRedirect(HttpServletRequest request, HttpServletResponse response, @RequestParam("url") String url) throws IOException {
        FileDetailVO fileDetailVO = fileUploadService.info(url);
        // Looks up the file's stored URL and answers with a redirect to the outer-domain link, so
        // the client fetches the bytes from there and not through this service.
        String redirectUrl = getRedirectUrl(request, fileDetailVO);
        response.sendRedirect(redirectUrl);
    }

    private HttpHeaders getHttpHeaders(String fileName) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Cache-Control", "no-cache, no-store, must-revalidate");
        try {
            // URLEncoder uses form encoding, so non-ASCII names become UTF-8 percent escapes and
            // spaces become "+"; for example, "a b.txt" is sent as "a+b.txt". If encoding throws,
            // the error is logged and this header is left out.
            headers.add("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error("getHttpHeaders error={}", e);
            e.printStackTrace();
        }
        headers.add("Pragma", "no-cache");
        headers.add("Expires", "0");
        headers.add("Last-Modified", new Date().toString());
        // The ETag is the current time in milliseconds, so two responses for the same file carry
        // different tags.
        headers.add("ETag", String.valueOf(System.currentTimeMillis()));
        return headers;
    }

}
