/*
 * Runs a Python script as a child process and returns the last line it printed. The three-argument
 * doPython builds the command line, waits for the process, then reads whichever captured stream
 * matches the exit code. The two-argument form only resolves the script directory from the
 * python.filePath setting before delegating. Output is decoded with the python.charset setting, or
 * with gb2312 when that is unset.
 */
package com.fennovik.koca.core.util;

import com.fennovik.koca.core.context.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * <p>
 *     python脚本调用工具类
 * </p>
 *
 */
public final class PythonClientUtils {


    private PythonClientUtils() {
    }

    /**
     * 根据python脚本地址和脚本名的调用
     *@param params 为参数
     * @param path
     * @param pythonFileName
     * @return 返回python的结果
     */
    public static String doPython(List<String> params,String path,String pythonFileName) {
        String result = "";
        int m=params.size();
        // Two leading slots hold the interpreter and the script, so params [a, b] give python,
        // path/script, a, b; params must not be null.
        String[] arguments = new String[2+m];
        arguments[0] = "python";
        arguments[1] = path + File.separator + pythonFileName;
        for (int i = 0; i < m; i++) {
            arguments[2+i] = params.get(i);
        }
        String charset=AppContext.getDefaultConfigProperty("python.charset");
        if(StringUtils.isEmpty(charset)){
            charset="gb2312";
        }
        Process ps = null;
        InputStream is = null;
        BufferedReader reader =null;
        File out = null;
        File err = null;
        try {
            // 执行 py 文件; its stdout and stderr go to files, so a long output can't fill a pipe
            // and stop the script while this waits
            out = File.createTempFile("python", ".out");
            err = File.createTempFile("python", ".err");
            ps = new ProcessBuilder(arguments).redirectOutput(out).redirectError(err).start();
            // 用 jdk 自带的同步方法等待 python 脚本执行完毕再往下执行
            int exitCode=ps.waitFor();
            // Exit code 0 reads the stdout file and any other code reads the stderr file, so a
            // failing script returns its last error line.
            if(exitCode==0){
                LogUtils.info("python脚本调用成功！");
                is = new FileInputStream(out);
            }else{
                LogUtils.info("python脚本调用失败！");
                is = new FileInputStream(err);
            }
             reader = new BufferedReader(new InputStreamReader(is, charset));
            String line = null;
            while ((line = reader.readLine()) != null) {
                 LogUtils.info(line);
                // Each line overwrites result, so output lines x then y return y, and no output
                // leaves the empty string.
                result=line;
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
            // Failures are only logged, so the caller gets whatever result held at that point; an
            // interrupt restores the thread's flag for code further up.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.error(e.getMessage());
                }
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.error(e.getMessage());
                }
            }
            if (null != ps) {
                ps.destroy();
            }
            if (null != out) {
                // Deletion of both temporary files is attempted on every path once they exist.
                out.delete();
            }
            if (null != err) {
                err.delete();
            }
        }

        return result;
    }

    /**
     * 根据 python.filePath 配置信息中的地址和传入 pythonFileName 名字的调用
     *@param params 为参数
     * @param pythonFileName
     * @return 返回python的结果
     */
    public static String doPython(List<String> params,String pythonFileName) {
        String path = AppContext.getDefaultConfigProperty("python.filePath");
        // A missing or empty python.filePath stops here with an exception before any process
        // starts.
        if (StringUtils.isEmpty(path)) {
            throw new RuntimeException("python脚本目录路径未配置！");
        }
        return doPython(params, path, pythonFileName);
    }

}
