package com.dravivan.basePro.module.file;

/**
 * What a file is for, sent as the u parameter of the file server URLs (FileParam.getUsage):
 * 1 chat files, 2 organisation, school and circle content, 3 user head photos.
 */
public interface FileUsage {

}
