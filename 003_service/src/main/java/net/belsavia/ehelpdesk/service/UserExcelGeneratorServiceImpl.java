/*
 * Fills a caller-supplied HSSF workbook with a user export; it does not write the workbook out. A
 * summary sheet always comes first, with the export time and user count, or a "no list" message
 * when there are no users; otherwise an accounts sheet follows with a header row and one row per
 * user. generateExcel stores the message accessor in a field that build and buildSummaryCells then
 * read, so both helpers depend on it being called first. Every cell is reached through getCell,
 * which reuses or creates rows and cells.
 */
package net.belsavia.ehelpdesk.service;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.context.support.MessageSourceAccessor;

public class UserExcelGeneratorServiceImpl extends ApplicationObjectSupport implements UserExcelGeneratorService {
    private final Log log = LogFactory.getLog(getClass());
	/**
	 * Set at the start of every generateExcel call from ApplicationObjectSupport; the helper
	 * methods read it for their localized labels.
	 */
	private MessageSourceAccessor messages;

	public void generateExcel(List<User> users, HSSFWorkbook workbook, Locale locale) {
		    messages = getMessageSourceAccessor();

            // Passed by value to buildSummaryCells, so the summary uses rows 0 and 1 and this
            // local stays 0.
            int row = 0;

            HSSFSheet summarySheet;

            HSSFCellStyle csp;
            HSSFCellStyle dateTimeStyle;
            HSSFCellStyle dateStyle;

            HSSFFont f;
            HSSFFont fp;

            summarySheet = workbook.createSheet(messages.getMessage("userManagement.summary"));

            // A null or empty list yields only the summary sheet, with the localized "no list"
            // message in cell A1 and no accounts sheet.
            if(users != null && users.size() != 0) {

				// Bold 10-point font, used only for the accounts header row in build.
				f = workbook.createFont();
                f.setFontHeightInPoints((short)10);
                f.setColor((short) 8);
                f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

                // Plain font with only a colour set, shared by the summary cell styles.
                fp = workbook.createFont();
                fp.setColor((short) 12);

                csp = workbook.createCellStyle();
                csp.setFont(fp);
                csp.setAlignment(HSSFCellStyle.ALIGN_CENTER);

                dateTimeStyle = workbook.createCellStyle();
                dateTimeStyle.setFont(fp);
                dateTimeStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                // Built-in Excel date-time format; this style is what buildSummaryCells receives
                // as its dateStyle parameter, so the export time shows both date and time.
                short df = HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm");
                dateTimeStyle.setDataFormat(df);

                dateStyle = workbook.createCellStyle();
                dateStyle.setFont(fp);
                dateStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                short dfd = HSSFDataFormat.getBuiltinFormat("m/d/yy");
                dateStyle.setDataFormat(dfd);

                // Widths are in 1/256 of a character, so 256 * 20 makes column A 20 characters
                // wide and column B 40.
                summarySheet.setColumnWidth((short) 0, (short) (256 * 20));
                summarySheet.setColumnWidth((short) 1, (short) (256 * 40));

                // Summary header
                buildSummaryCells(summarySheet, csp, dateTimeStyle, users.size(), row);
				// The accounts sheet is created after the summary, so it is the second sheet in
				// the workbook.
				build(users, workbook, f, locale);

            } else {
                HSSFRichTextString noListMsg = new HSSFRichTextString(messages.getMessage("userManagement.nolist"));
                getCell(summarySheet, 0, 0).setCellValue(noListMsg);
            }
	}

	private void build(List<User> users, HSSFWorkbook workbook, HSSFFont f, Locale locale) {

		HSSFCellStyle cs;
		HSSFSheet sheet;
		int row = 0;

		sheet = workbook.createSheet(messages.getMessage("userManagement.accounts"));

		sheet.setColumnWidth((short) 0, (short) (256 * 10));
		sheet.setColumnWidth((short) 1, (short) (256 * 20));
		sheet.setColumnWidth((short) 2, (short) (256 * 20));
		sheet.setColumnWidth((short) 3, (short) (256 * 20));
		sheet.setColumnWidth((short) 4, (short) (256 * 20));
		sheet.setColumnWidth((short) 5, (short) (256 * 20));
		sheet.setColumnWidth((short) 6, (short) (256 * 20));
		sheet.setColumnWidth((short) 7, (short) (256 * 40));

		cs = workbook.createCellStyle();
		cs.setFont(f);
		cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		//first row, header...
		String[] cols = {"ID", "Last Name", "First Name", "Email", "Username", "Status", "Roles", "Groups"};
		for (int i = 0; i < cols.length; i++) {
			HSSFCell cell = getCell(sheet, row, i);
			cell.setCellStyle(cs);
			cell.setCellValue(new HSSFRichTextString(cols[i]));
		}
		row++;

		String details[];
		for (User user : users) {
			details = new String[cols.length];

			// getId().toString() throws if a user has no id yet, so only persisted users can be
			// exported.
			details[0] = user.getId().toString();
			details[1] = user.getLastName();
			details[2] = user.getFirstName();
			details[3] = user.getEmail();
			details[4] = user.getLoginId();
			details[5] = (user.isActive())? "Active": "Inactive";
			details[6] = "";
			details[7] = "";

			// role
			String role = "";
			for (String r : user.getRoles()) {
				// Each role string is used as a message key and resolved for the given locale.
				role += getMessageSourceAccessor().getMessage(r, locale) + ", ";
			}
			// Drops the trailing ", ": "Admin, User, " becomes "Admin, User"; with no roles the
			// string stays empty.
			if (role.length() > 0) {
				role = role.substring(0, role.length()-2);
			}
			details[6] = role;

			// group
			String group = "";
			// Group names are joined the same way, without localization.
			for (Group g : user.getGroups()) {
				group += g.getName() + ", ";
			}
			if (group.length() > 0) {
				group = group.substring(0, group.length()-2);
			}
			details[7] = group;

			for (int i = 0; i < details.length; i++) {
				// Every value, the ID included, is written as a text cell, so spreadsheets treat
				// the ID as text rather than a number.
				getCell(sheet, row, i).setCellValue(new HSSFRichTextString(details[i]));
			}
			row++;
		}
	}

	/**
	 * Writes two label/value rows: the label in column 0 and the value in column 1. The parameter
	 * named dateStyle receives the caller's date-time style, and row is a local copy, so its
	 * increments do not reach the caller.
	 */
	private void buildSummaryCells(HSSFSheet sheet, HSSFCellStyle csp, HSSFCellStyle dateStyle, Integer count,
								   int row) {
        HSSFCell cellToSet;

		cellToSet = getCell(sheet, row, 0);
        cellToSet.setCellValue(new HSSFRichTextString(messages.getMessage("userManagement.dateExported")));
        cellToSet = getCell(sheet, row, 1);
        // The Date is stored as a numeric date value; the cell style's data format controls how it
        // is displayed.
        cellToSet.setCellValue(new Date());
        cellToSet.setCellStyle(dateStyle);
        row++;

        cellToSet = getCell(sheet, row, 0);
        cellToSet.setCellValue(new HSSFRichTextString(messages.getMessage("userManagement.count")));
        cellToSet = getCell(sheet, row, 1);
        // The count is written as a number, centered by csp.
        cellToSet.setCellValue(count.intValue());
        cellToSet.setCellStyle(csp);
        row++;
    }

	/**
	 * Returns the existing cell at (row, col), creating the row and the cell when absent, so
	 * repeated calls for one position reuse the same cell. The column is cast to short, which caps
	 * it at 32767.
	 */
	private HSSFCell getCell(HSSFSheet sheet, int row, int col) {
		HSSFRow sheetRow = sheet.getRow(row);
		if (sheetRow == null) {
			sheetRow = sheet.createRow(row);
		}
		HSSFCell cell = sheetRow.getCell((short) col);
		if (cell == null) {
			cell = sheetRow.createCell((short) col);
		}
		return cell;
	}
}
