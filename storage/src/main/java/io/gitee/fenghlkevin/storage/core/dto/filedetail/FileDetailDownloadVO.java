/*
 * Pairs downloaded bytes with a filename, filled through the all-arguments constructor.
 */
package io.gitee.fenghlkevin.storage.core.dto.filedetail;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FileDetailDownloadVO {

    private String originalFilename;

    private byte[] fileContent;
}
