package com.fennovik.koca.bex.support;

/**
 * 字典翻译：把字典中的编码翻译为文本
 */
public interface DictTranslateProvider {

    /**
     * @return 文本，无对应时为 null
     */
    String translate(String dict, Object code);
}
