/*
 * Serves GET /file/reader/read, which lists the files under a path through FileReadService and
 * wraps the listing in a success result. Platform and filename prefix are optional filters. The
 * controller does no checks of its own and passes all three values straight to the service.
 */
package io.gitee.fenghlkevin.storage.netdrive.controller;

import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.gitee.fenghlkevin.common.pojo.R;
import io.gitee.fenghlkevin.storage.core.dto.filelist.ListFilesResultVO;
import io.gitee.fenghlkevin.storage.core.service.FileReadService;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(FileReaderController.REQ_PATH)
@Api(tags = "x-file-storage starter默认文件读取")
public class FileReaderController {

    private static final Logger log = LoggerFactory.getLogger(FileReaderController.class);

    /**
     * Combined with the "/read" mapping, this prefix serves the listing at "/file/reader/read".
     */
    public static final String REQ_PATH = "/file/reader";

    @Autowired
    private FileReadService fileReadService;

    @ApiOperation("list文件")
    @ApiOperationSupport(order=1)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "path", value = "读取路径", required = true, dataTypeClass = String.class, dataType = "String")
            , @ApiImplicitParam(name = "platform", value = "平台名称", required = false, dataTypeClass = String.class, dataType = "String")
            , @ApiImplicitParam(name = "filenamePrefix", value = "过滤文件名Prefix", required = false, dataTypeClass = String.class, dataType = "String")
    })
    @GetMapping("/read")
    public R<ListFilesResultVO> read(HttpServletRequest request,
                                     HttpServletResponse response,
                                     @RequestParam("path") String path
                                    , @RequestParam(value = "platform", required = false) String platform
                                    , @RequestParam(value = "filenamePrefix", required = false) String filenamePrefix) {
        // The service takes platform first, then path, then prefix, which differs from the order
        // of the query parameters. platform and filenamePrefix arrive as null when the client
        // leaves them out. path is required, so Spring rejects a request without it before this
        // line runs.
        ListFilesResultVO fileList = fileReadService.getFileList(platform, path, filenamePrefix);
        // The listing is always wrapped with R.succeed. An exception from the service leaves this
        // method as an exception and is not turned into a failed result here.
        return R.succeed(fileList);
    }

}
