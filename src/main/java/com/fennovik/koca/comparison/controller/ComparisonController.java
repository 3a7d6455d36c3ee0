/*
 * Exposes the comparison service over HTTP. Each mapping passes the request's query parameters, as
 * a map, to one service method and returns that method's result under "data" in a ResultModel.ok()
 * response. /list gives the tables present on both sides with their column comparison; /list/test
 * and /list/prod give the tables found only in the source or only in the target.
 */
package com.fennovik.koca.comparison.controller;

import com.fennovik.koca.comparison.service.ComparisonService;
import com.fennovik.koca.comparison.utils.ResultModel;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/")
public class ComparisonController {
    @Autowired
    private ComparisonService comparisonService;
    
    @ResponseBody
    @RequestMapping("/list")
    public ResultModel list(@RequestParam Map<String, Object> params) {
    	return ResultModel.ok().put("data", comparisonService.queryList(params));
    }

    @ResponseBody
    @RequestMapping("/list/test")
    public ResultModel listTestTable(@RequestParam Map<String, Object> params) {
        return ResultModel.ok().put("data", comparisonService.querySourceTableList(params));
    }

    @ResponseBody
    @RequestMapping("/list/prod")
    public ResultModel listProdTable(@RequestParam Map<String, Object> params) {
        return ResultModel.ok().put("data", comparisonService.queryTargetTableList(params));
    }

    @ResponseBody
    @RequestMapping("/getTable")
    public ResultModel getTable(@RequestParam Map<String, Object> params) {
        // The data here is a map holding the source columns under "test" and the target columns
        // under "prod", each column flagged by whether the other side has a column of that name.
        return ResultModel.ok().put("data", comparisonService.getTable(params));
    }

}
