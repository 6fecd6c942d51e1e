/*
 * Declares writing a list of users into a caller-supplied Apache POI HSSFWorkbook, the .xls
 * format, for a given locale.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.User;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface UserExcelGeneratorService {
    void generateExcel(List<User> users, HSSFWorkbook workbook, Locale locale);
}
