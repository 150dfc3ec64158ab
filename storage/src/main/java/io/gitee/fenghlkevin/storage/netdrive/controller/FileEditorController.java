/*
 * Maps POST /file/editor/update to FileEditorService and passes it the servlet request and
 * response, along with a file descriptor built from the url parameter. The method returns nothing,
 * so what reaches the client is whatever the service writes to the response.
 */
package io.gitee.fenghlkevin.storage.netdrive.controller;

import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailVO;
import io.gitee.fenghlkevin.storage.core.service.FileEditorService;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(FileEditorController.REQ_PATH)
@Api(tags = "x-file-storage starter默认文件编辑")
public class FileEditorController {

    private static final Logger log = LoggerFactory.getLogger(FileEditorController.class);

    /**
     * Combined with the "/update" mapping, this prefix places the handler at
     * "/file/editor/update".
     */
    public static final String REQ_PATH = "/file/editor";

    @Autowired
    private FileEditorService fileEditorService;

    @ApiOperation("修改文件")
    @ApiOperationSupport(order=1)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "url", value = "文件url", required = true, dataTypeClass = String.class, dataType = "String")
            , @ApiImplicitParam(name = "userId", value = "修改人id", required = true, dataTypeClass = String.class, dataType = "String")
    })
    @PostMapping("/update")
    public void update(HttpServletRequest request,
                       HttpServletResponse response,
                       @RequestParam("url") String url) {
        // Only the url is set on the descriptor; every other field keeps its default value when
        // the service receives it.
        FileDetailVO build = new FileDetailVO();
        build.setUrl(url);
        // The raw request and response go to the service unchanged, so the service can see the
        // full request and writes the reply itself.
        fileEditorService.updateDoc(request, response,build);
    }

}
