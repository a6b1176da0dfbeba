/*
 * Builds an A4 PDF order sheet for the order in mOrderInfo on a background thread and saves it in
 * the order PDF directory, named after the order number. A caller first sets the order with
 * setOrerInfo, then calls createPdf with a PdfCreateListener. createPdf posts startCreate to a
 * Handler and starts a worker thread, which lays out a customer table and an order table with
 * iText. The worker then posts either failCreate, or endCreate followed by openPdf. The worker
 * stores file, I/O and document errors in the shared field mException, and the finally block reads
 * that field to choose the callback.
 */
package com.soldelio.showcase.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds the context used for localized labels, the order to print and the last error, and turns
 * them into one PDF per createPdf call. Cell heights are in PDF points: label, header and total
 * rows use CELLHIGHT, while product rows use the taller CELLHIGHT2 so a thumbnail fits.
 */
public class PdfCreator {

    /**
     * Fixed height in points of every customer row, order header row and total row. It is also set
     * as the default cell height of both tables.
     */
    private final int CELLHIGHT = 30;

    /**
     * Fixed height in points of each product row. The thumbnail is scaled into a box 10 points
     * smaller, so with 50 it gets at most 40 by 40.
     */
    private final int CELLHIGHT2 = 50;

    /**
     * Used only to read localized label strings through getResources while the tables are built.
     */
    private Context mContext;

    /**
     * Order to render; createPdf does nothing while it is null. Its customer fields, product list,
     * currency symbol and total amounts fill the cells, and orderNumber names the output file.
     */
    public OrderInfoBean mOrderInfo;

    /**
     * Reset to null at the start of each createPdf call and set by the worker when one of the
     * caught exceptions occurs. The finally block reads it to choose failCreate over endCreate,
     * and a caller can read it after failCreate to see the cause.
     */
    public Exception mException = null;

    /**
     * Callbacks for one PDF run. Each is posted through the Handler created in createPdf, so it
     * runs on the thread that called createPdf, not on the worker thread.
     */
    public interface PdfCreateListener {

        /**
         * Posted before the worker starts, so it sits ahead of the completion callback that is
         * posted later to the same Handler queue.
         */
        void startCreate();

        /**
         * Posted when the worker stored an exception in mException; no openPdf call follows it.
         */
        void failCreate();

        /**
         * Posted on success, inside the same runnable that then calls openPdf.
         */
        void endCreate();

        /**
         * Receives the path of the written file: the order PDF directory, a separator, the order
         * number and ".pdf". For order number 1001 the file name is 1001.pdf.
         */
        void openPdf(String filePath);

    }

    /**
     * Stores the context only. Until setOrerInfo supplies an order, createPdf returns at once.
     */
    public PdfCreator(Context context) {

        this.mContext = context;
    }

    /**
     * Sets the order for later createPdf calls. The worker reads this field directly while it runs
     * rather than taking a copy, so a new value set during a run is what that run sees from then
     * on.
     */
    public void setOrerInfo(OrderInfoBean mOrderInfo) {

        this.mOrderInfo = mOrderInfo;

    }

    /**
     * Checks that an order exists, clears the previous error, posts startCreate, then hands all
     * layout and writing to a new thread and returns immediately. When mOrderInfo is null nothing
     * is posted, so the listener gets no callback at all.
     */
    public void createPdf(final PdfCreateListener pdfCreateListener) {

        if (mOrderInfo == null) {

            return;
        }
        // Cleared so that an error from an earlier run cannot make this run report failure.
        mException = null;

        // Built without a Looper argument, so it binds to the calling thread's Looper; that thread
        // must have one. Every listener callback, including the worker's result, is delivered
        // through it.
        final Handler createHandler = new Handler();

        createHandler.post(new Runnable() {

            public void run() {

                pdfCreateListener.startCreate();

            }
        });

        // The worker builds and writes the whole document. Results reach the listener only through
        // createHandler.
        Thread createThread = new Thread() {

            @Override
            public void run() {

				/* 生成路径 */
                final String filePath = FileUtils.getOrderPdfDir() + File.separator + mOrderInfo.orderNumber + ".pdf";

                // Path of the fallback TrueType font used for every label and value, so that text
                // in Chinese and other non-Latin scripts can render.
                final String CNTTFPath = FileUtils.getDroidSansFallbackPath();

				/* 删除旧的文件 */
                File oldPdfFile = new File(filePath);

                // Removes any earlier PDF for the same order number, so the new file replaces it.
                if (oldPdfFile.exists()) {
                    oldPdfFile.delete();
                }

                // One try block covers the whole layout, so the first failure anywhere stops the
                // document at that point and goes to the matching catch.
                try {

					/* 生成pdf文件 */
                    Document pdfDOC = new Document(PageSize.A4);
                    // Opening the stream creates the file. If the file cannot be opened, this
                    // throws FileNotFoundException, which ends up in mException and leads to
                    // failCreate.
                    OutputStream os = new FileOutputStream(filePath);

                    // Binds the document to the stream, so everything added after open is written
                    // through this writer.
                    PdfWriter.getInstance(pdfDOC, os);

                    // open must come before any add call on the document.
                    pdfDOC.open();

                    Font totalFont = FontFactory.getFont(FontFactory.HELVETICA, 18, Font.BOLD, new BaseColor(0x3e,
                            0x5c, 0x7c));

                    // IDENTITY_H maps text to glyphs by their IDs in the font, which lets this one
                    // Unicode font cover CJK text.
                    BaseFont bfChinese = BaseFont.createFont(CNTTFPath, BaseFont.IDENTITY_H, false);

                    // 8-point bold for the two section titles; contentFont below is 6-point bold
                    // and is used for every table cell.
                    Font font = new Font(bfChinese, 8, Font.BOLD);

                    // Section titles come from string resources, so the sheet follows the app's
                    // language; each title is centred.
                    Paragraph title = new Paragraph(mContext.getResources().getString(R.string.customer_info), font);
                    title.setAlignment(Element.ALIGN_CENTER);
                    pdfDOC.add(title);

                    /* 空行 */
                    Paragraph wrapCode = new Paragraph("\n");
                    // A paragraph holding only a newline acts as a blank spacer line and is reused
                    // between sections.
                    pdfDOC.add(wrapCode);

					/* Customer部分 */
                    PdfPTable customerTable = new PdfPTable(4);
                    // Four equal weights give each column a quarter of the width. A label takes
                    // one column and a value takes one or three, so every row adds up to four
                    // columns.
                    customerTable.setWidths(new int[]{10, 10, 10, 10});
                    // 100 makes the table span the full width between the page margins.
                    customerTable.setWidthPercentage(100);
                    customerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                    customerTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                    customerTable.getDefaultCell().setFixedHeight(CELLHIGHT);

                    Font contentFont = new Font(bfChinese, 6, Font.BOLD);

                    Paragraph cel1 = new Paragraph(mContext.getResources().getString(R.string.name), contentFont);
                    cel1.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell cell13 = new PdfPCell(cel1);
                    // Labels are right-aligned with 5 points of right padding, so each label sits
                    // against the value beside it.
                    cell13.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell13.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell13.setColspan(1);
                    cell13.setPaddingRight(5);
                    cell13.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell13);

                    Paragraph cel12 = new Paragraph(mOrderInfo.customerName, contentFont);
                    PdfPCell cell14 = new PdfPCell(cel12);
                    cel12.setAlignment(Element.ALIGN_CENTER);
                    cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    // Colspan 3 fills the rest of the four-column row after the one-column name
                    // label; the address and bank account rows follow the same pattern.
                    cell14.setColspan(3);
                    cell14.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell14);

                    Paragraph cel13 = new Paragraph(mContext.getResources()
                            .getString(R.string.street_address), contentFont);
                    cel13.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell cell23 = new PdfPCell(cel13);
                    cell23.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell23.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell23.setColspan(1);
                    cell23.setPaddingRight(5);
                    cell23.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell23);

                    Paragraph cel22 = new Paragraph(mOrderInfo.customerAddress, contentFont);
                    PdfPCell cell24 = new PdfPCell(cel22);
                    cel22.setAlignment(Element.ALIGN_CENTER);
                    cell24.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell24.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell24.setColspan(3);
                    cell24.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell24);

                    // City and province share one row as label, value, label, value, each one
                    // column wide.
                    Paragraph cel23 = new Paragraph(mContext.getResources().getString(R.string.city), contentFont);
                    cel23.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell cell33 = new PdfPCell(cel23);
                    cell33.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell33.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell33.setColspan(1);
                    cell33.setPaddingRight(5);
                    cell33.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell33);

                    Paragraph cel32 = new Paragraph(mOrderInfo.customerCity, contentFont);
                    PdfPCell cell34 = new PdfPCell(cel32);
                    cel32.setAlignment(Element.ALIGN_CENTER);
                    cell34.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell34.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell34.setColspan(1);
                    cell34.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell34);

                    Paragraph cel33 = new Paragraph(mContext.getResources().getString(R.string.province), contentFont);
                    cel33.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell cell43 = new PdfPCell(cel33);
                    cell43.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell43.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell43.setColspan(1);
                    cell43.setPaddingRight(5);
                    cell43.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell43);

                    Paragraph cel42 = new Paragraph(mOrderInfo.customerProvince, contentFont);
                    PdfPCell cell44 = new PdfPCell(cel42);
                    cel42.setAlignment(Element.ALIGN_CENTER);
                    cell44.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell44.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell44.setColspan(1);
                    cell44.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell44);

                    // Zip code and phone share the next row in the same one-column pattern.
                    Paragraph cel43 = new Paragraph(mContext.getResources().getString(R.string.zipcode), contentFont);
                    cel43.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell cell53 = new PdfPCell(cel43);
                    cell53.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell53.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell53.setColspan(1);
                    cell53.setPaddingRight(5);
                    cell53.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell53);

                    Paragraph cel52 = new Paragraph(mOrderInfo.customerZipCode, contentFont);
                    PdfPCell cell54 = new PdfPCell(cel52);
                    cel52.setAlignment(Element.ALIGN_CENTER);
                    cell54.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell54.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell54.setColspan(1);
                    cell54.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell54);

                    Paragraph cel53 = new Paragraph(mContext.getResources().getString(R.string.phone), contentFont);
                    cel53.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell cell63 = new PdfPCell(cel53);
                    cell63.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell63.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell63.setColspan(1);
                    cell63.setPaddingRight(5);
                    cell63.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell63);

                    Paragraph cel62 = new Paragraph(mOrderInfo.customerPhone, contentFont);
                    PdfPCell cell64 = new PdfPCell(cel62);
                    cel62.setAlignment(Element.ALIGN_CENTER);
                    cell64.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell64.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell64.setColspan(1);
                    cell64.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell64);

                    // Bank account closes the table with a label and a three-column value. The
                    // table ends up with five full rows of four columns, twenty cells in all.
                    Paragraph cel63 = new Paragraph(mContext.getResources().getString(R.string.bank_account),
                            contentFont);
                    cel63.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell cell73 = new PdfPCell(cel63);
                    cell73.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell73.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell73.setColspan(1);
                    cell73.setPaddingRight(5);
                    cell73.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell73);

                    Paragraph cel72 = new Paragraph(mOrderInfo.customerBankAccount, contentFont);
                    PdfPCell cell74 = new PdfPCell(cel72);
                    cel72.setAlignment(Element.ALIGN_CENTER);
                    cell74.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell74.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell74.setColspan(3);
                    cell74.setFixedHeight(CELLHIGHT);
                    customerTable.addCell(cell74);

                    pdfDOC.add(customerTable);

                    /* 空行 */
                    pdfDOC.add(wrapCode);

                    /* Order部分 */
                    Paragraph orderTitle = new Paragraph(
                            mContext.getResources().getString(R.string.order_form), font);
                    orderTitle.setAlignment(Element.ALIGN_CENTER);
                    pdfDOC.add(orderTitle);

					/* 空行 */
                    pdfDOC.add(wrapCode);

                    // table内容
                    // number image name sku details qty price discount
                    // discounted price itemized total
                    PdfPTable orderTable = new PdfPTable(10);
                    // The weights add up to 100, so each one is a percentage of the table width.
                    // In column order: number 5, image 15, name 10, SKU 7, details 13, quantity 5,
                    // price 10, discount 10, discounted price 10, subtotal 15.
                    orderTable.setWidths(new int[]{5, 15, 10, 7, 13, 5, 10, 10, 10, 15});
                    orderTable.setWidthPercentage(100);
                    orderTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                    orderTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                    orderTable.getDefaultCell().setFixedHeight(CELLHIGHT);

                    String msgOrderNumber = (mContext.getResources().getString(R.string.order_number_)) + " "
                            + mOrderInfo.orderNumber;
                    Paragraph cell11 = new Paragraph(msgOrderNumber, contentFont);
                    cell11.setAlignment(Element.ALIGN_MIDDLE);
                    PdfPCell detailCell11 = new PdfPCell(cell11);
                    detailCell11.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    // The order number spans all ten columns and forms the first header row.
                    detailCell11.setColspan(10);
                    detailCell11.setPaddingLeft(20);
                    detailCell11.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell11);

                    // Time source in priority order: the static OrderInfoBean.globalTime when it
                    // is set, else the order's cDate when that is a non-empty digits-only string,
                    // else 0. A cDate of "1500" gives 1500, while "15:00" fails isDigitsOnly and
                    // leaves 0.
                    Long curTime = 0L;
                    String curTimeStr = "";
                    if (null != OrderInfoBean.globalTime) {
                        curTime = OrderInfoBean.globalTime;
                    } else {
                        if (mOrderInfo.order == null
                                || TextUtils.isEmpty(mOrderInfo.order.getcDate())
                                || !TextUtils.isDigitsOnly(mOrderInfo.order
                                .getcDate())) {
                        } else {
                            curTime = Long.valueOf(mOrderInfo.order.getcDate());
                        }
                    }
                    // 以地区语言区分订单时间格式
                    curTimeStr = DateUtils.getFormatTimeStr(curTime, "HH:mm MM/dd/yy");
                    // The month-first pattern is the default. When the current language equals the
                    // first entry of LANGES, the year-first pattern is used instead; both patterns
                    // put hours and minutes first.
                    if (ScUtils.LangVals.LANGES[0].equals(ScUtils.localLang)) {
                        curTimeStr = DateUtils.getFormatTimeStr(curTime, "HH:mm yy/MM/dd");
                    }
                    String msgOrderTime = (mContext.getResources().getString(R.string.order_time_)) + " " + curTimeStr;
                    Paragraph cell12 = new Paragraph(msgOrderTime, contentFont);
                    cell12.setAlignment(Element.ALIGN_MIDDLE);
                    PdfPCell detailCell12 = new PdfPCell(cell12);
                    detailCell12.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell12.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    // Time and note each span five columns and together fill the second header
                    // row.
                    detailCell12.setColspan(5);
                    detailCell12.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell12);

                    // If customerNote is null, string concatenation prints the word null after the
                    // label.
                    String msgOrderNote = (mContext.getResources().getString(R.string.note_)) + " "
                            + mOrderInfo.customerNote;
                    Paragraph cellNote = new Paragraph(msgOrderNote, contentFont);
                    cellNote.setAlignment(Element.ALIGN_MIDDLE);
                    PdfPCell detailCell13 = new PdfPCell(cellNote);
                    detailCell13.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell13.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell13.setColspan(5);
                    detailCell13.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell13);

                    // Column headings in the same order as the widths above. Each product row
                    // below must add its ten cells in this same order.
                    Paragraph cell1 = new Paragraph(mContext.getResources().getString(R.string.no_), contentFont);
                    cell1.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell1 = new PdfPCell(cell1);
                    detailCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell1.setColspan(1);
                    detailCell1.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell1);

                    Paragraph cell2 = new Paragraph(mContext.getResources().getString(R.string.image), contentFont);
                    cell2.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell2 = new PdfPCell(cell2);
                    detailCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell2.setColspan(1);
                    detailCell2.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell2);

                    Paragraph cell3 = new Paragraph(mContext.getResources().getString(R.string.name), contentFont);
                    cell3.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell3 = new PdfPCell(cell3);
                    detailCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell3.setColspan(1);
                    detailCell3.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell3);

                    Paragraph cell4 = new Paragraph(mContext.getResources().getString(R.string.sku), contentFont);
                    cell4.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell4 = new PdfPCell(cell4);
                    detailCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell4.setColspan(1);
                    detailCell4.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell4);

                    Paragraph cell5 = new Paragraph(mContext.getResources().getString(R.string.details), contentFont);
                    cell5.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell5 = new PdfPCell(cell5);
                    detailCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell5.setColspan(1);
                    detailCell5.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell5);

                    Paragraph cell6 = new Paragraph(mContext.getResources().getString(R.string.qty), contentFont);
                    cell6.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell6 = new PdfPCell(cell6);
                    detailCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell6.setColspan(1);
                    detailCell6.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell6);

                    Paragraph cell71 = new Paragraph(mContext.getResources().getString(R.string.price), contentFont);
                    cell71.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell71 = new PdfPCell(cell71);
                    detailCell71.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell71.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell71.setColspan(1);
                    detailCell71.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell71);

                    Paragraph cell81 = new Paragraph(mContext.getResources().getString(R.string.discount), contentFont);
                    cell81.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell81 = new PdfPCell(cell81);
                    detailCell81.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell81.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell81.setColspan(1);
                    detailCell81.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell81);

                    Paragraph cell91 = new Paragraph(mContext.getResources().getString(R.string.discounted_price),
                            contentFont);
                    cell91.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell91 = new PdfPCell(cell91);
                    detailCell91.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell91.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell91.setColspan(1);
                    detailCell91.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell91);

                    Paragraph cell10 = new Paragraph(mContext.getResources().getString(R.string.itemized_total),
                            contentFont);
                    cell10.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailCell10 = new PdfPCell(cell10);
                    detailCell10.setHorizontalAlignment(Element.ALIGN_CENTER);
                    detailCell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailCell10.setColspan(1);
                    detailCell10.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailCell10);

                    // Each product adds exactly ten cells, one per column. An empty list leaves
                    // only the header rows, followed directly by the totals.
                    for (int i = 0; i < mOrderInfo.fragListProducts.size(); i++) {
                        ProductBean spb = mOrderInfo.fragListProducts.get(i);

                        // 序号
                        Paragraph detailNum = new Paragraph(String.valueOf(i + 1), contentFont);
                        detailNum.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellNum = new PdfPCell(detailNum);
                        detailCellNum.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellNum.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellNum.setColspan(1);
                        // Product cells use CELLHIGHT2, so each product row is 50 points tall,
                        // against 30 for the header rows.
                        detailCellNum.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellNum);

                        // 商品图
                        String bitmapStr = "";
                        // Only the first product image is used. When the thumbnail cannot be
                        // resolved through DrawableUtils, or the product has no image, the
                        // bundled fileDefault.png is used instead.
                        if (spb.listSibs != null && !spb.listSibs.isEmpty()) {
                            // Only index 0 is read. The path joins the company folder, the product
                            // image directory and the thumbnail name.
                            ProductImageBean psib = spb.listSibs.get(0);
                            if (psib != null) {
                                bitmapStr = FileUtils.CompanyFolderRootPath + File.separator
                                        + FileConsts.PRODUCT_IMG_DIR_NAME + File.separator + psib.getThumbAddress();
                                // Strips the extension to form the key that DrawableUtils looks
                                // up, so "chair.jpg" becomes "chair". replace removes every
                                // occurrence, so "a.png.jpg" also becomes "a".
                                String initName = psib.getThumbAddress().replace(".png", "").replace(".jpg", "");
                                if (DrawableUtils.getInstance().getDrawableByInitName(initName,
                                        FileConsts.PRODUCT_IMG_DIR_NAME) == null) {
                                    bitmapStr = FileUtils.getLogicDefaultImageDir() + File.separator
                                            + "fileDefault.png";
                                }
                            }
                        } else {
                            bitmapStr = FileUtils.getLogicDefaultImageDir() + File.separator + "fileDefault.png";
                        }

                        // Once addElement is called below, iText switches this cell to composite
                        // mode and renders only the added elements. The cell therefore shows the
                        // image, not the number paragraph passed here.
                        PdfPCell detailCellImage = new PdfPCell(detailNum);
                        detailCellImage.setUseAscender(true);
                        detailCellImage.setUseDescender(true);
                        detailCellImage.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellImage.setVerticalAlignment(Element.ALIGN_CENTER);
                        detailCellImage.setColspan(1);
                        detailCellImage.setFixedHeight(CELLHIGHT2);
                        // Reads the image at bitmapStr. A missing or unreadable file raises an
                        // IOException or a DocumentException, both caught below, and the run ends
                        // with failCreate.
                        Image img = Image.getInstance(bitmapStr);
                        // Scaled to fit the fixed row height: an image taller than the cell is dropped.
                        img.scaleToFit(CELLHIGHT2 - 10, CELLHIGHT2 - 10);
                        detailCellImage.addElement(img);
                        orderTable.addCell(detailCellImage);

                        // 商品名字
                        Paragraph detailName = new Paragraph(spb.getProductName(), contentFont);
                        detailName.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellName = new PdfPCell(detailName);
                        detailCellName.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellName.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellName.setColspan(1);
                        detailCellName.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellName);

                        // 商品SKU
                        Paragraph detailSKU = new Paragraph(ScUtils.getSKU(spb.getProductSKU(), spb.getProductID(),
                                ShowcaseApp.LoginInfo.COMPANY_ID), contentFont);
                        detailSKU.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellSKU = new PdfPCell(detailSKU);
                        detailCellSKU.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellSKU.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellSKU.setColspan(1);
                        detailCellSKU.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellSKU);

                        // 商品属性
                        String attriStr = "";
                        if (spb.orderAttributeArr != null) {
                            for (String singleAttri : spb.orderAttributeArr) {
                                attriStr += singleAttri + "\n";
                            }
                        }
                        Paragraph detailAttri = new Paragraph(attriStr, contentFont);
                        detailAttri.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellAttri = new PdfPCell(detailAttri);
                        detailCellAttri.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellAttri.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellAttri.setColspan(1);
                        detailCellAttri.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellAttri);

                        // 商品数量
                        Paragraph detailSellcount = new Paragraph(String.valueOf(spb.quantity), contentFont);
                        detailSellcount.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellSellcount = new PdfPCell(detailSellcount);
                        detailCellSellcount.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellSellcount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellSellcount.setColspan(1);
                        detailCellSellcount.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellSellcount);

                        // 商品单价，折扣和折后价 小计
                        String price = "";
                        String discount = "";
                        String disTotal = "";
                        String totalS = "";

                        // Prices are shown only when priceShow is set and the price data sppb
                        // exists. Otherwise price, discount and discounted price each show a dash,
                        // and the subtotal shows the currency symbol followed by 0.00.
                        if (spb.priceShow && spb.sppb != null) {
                            // 单价
                            price = spb.currencySymbol + CurrencyUtils.getFormatCurrency(spb.initPrice);
                            // With an active discount, the discounted price and subtotal use
                            // sppb's discount price and the discount column shows its percentage.
                            // Without one, both use initPrice and the discount shows 0 percent.
                            // For quantity 3 and a discount price of 12.5, the subtotal is the
                            // symbol plus the formatted product of 3 and 12.5.
                            if (spb.discountActive) {
                                // 折后价
                                disTotal = spb.currencySymbol
                                        + CurrencyUtils.getFormatCurrency(spb.sppb.getDiscountPrice());
                                // 小计
                                totalS = spb.currencySymbol
                                        + CurrencyUtils.getFormatCurrency(CurrencyUtils.multiply(
                                        spb.quantity.longValue(), spb.sppb.getDiscountPrice()));
                                discount = CurrencyUtils.getFormatPercent(spb.sppb.getDiscountPercentage(), true);
                            } else {
                                // 折后价
                                disTotal = spb.currencySymbol + CurrencyUtils.getFormatCurrency(spb.initPrice);
                                // 小计
                                totalS = spb.currencySymbol
                                        + CurrencyUtils.getFormatCurrency(CurrencyUtils.multiply(
                                        spb.quantity.longValue(), spb.initPrice));
                                discount = CurrencyUtils.getFormatPercent(0.0, true);
                            }
                        } else {
                            price = "-";
                            discount = "-";
                            disTotal = "-";
                            totalS = spb.currencySymbol + "0.00";
                        }

                        // Logs the formatted discount next to the raw percentage, or next to null
                        // when sppb is absent.
                        Log.i("pdfcreator", "======pdfcreator======>>>>" + discount + "   "
                                + (spb.sppb != null ? spb.sppb.getDiscountPercentage() : null));
                        // 商品单价
                        Paragraph detailPrice = new Paragraph(price, contentFont);
                        detailPrice.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellPrice = new PdfPCell(detailPrice);
                        detailCellPrice.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellPrice.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellPrice.setColspan(1);
                        detailCellPrice.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellPrice);

                        // 商品折扣
                        Paragraph detailDiscount = new Paragraph(discount, contentFont);
                        detailDiscount.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellDiscount = new PdfPCell(detailDiscount);
                        detailCellDiscount.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellDiscount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellDiscount.setColspan(1);
                        detailCellDiscount.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellDiscount);

                        // 商品折后价
                        Paragraph detailDisTotal = new Paragraph(disTotal, contentFont);
                        detailDisTotal.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellDisTotal = new PdfPCell(detailDisTotal);
                        detailCellDisTotal.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellDisTotal.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellDisTotal.setColspan(1);
                        detailCellDisTotal.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellDisTotal);

                        // 商品小计
                        Paragraph detailTotal = new Paragraph(totalS, contentFont);
                        detailTotal.setAlignment(Element.ALIGN_LEFT);
                        PdfPCell detailCellTotal = new PdfPCell(detailTotal);
                        detailCellTotal.setHorizontalAlignment(Element.ALIGN_CENTER);
                        detailCellTotal.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        detailCellTotal.setColspan(1);
                        detailCellTotal.setFixedHeight(CELLHIGHT2);
                        orderTable.addCell(detailCellTotal);

                    }

                    // Four summary rows follow. Each is a right-aligned five-column title with 5
                    // points of right padding beside a left-aligned five-column value with 5
                    // points of left padding. The first five weights add up to 50, so title and
                    // value meet at the table's centre line.
                    Paragraph cellOriTotal = new Paragraph(mContext.getResources().getString(R.string.original_total),
                            contentFont);
                    cellOriTotal.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailOriTotalTile = new PdfPCell(cellOriTotal);
                    detailOriTotalTile.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    detailOriTotalTile.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailOriTotalTile.setColspan(5);
                    detailOriTotalTile.setPaddingRight(5);
                    detailOriTotalTile.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailOriTotalTile);

                    // Order-level amounts use the order's currencySymbol, not the symbol of any
                    // single product.
                    String oRawTotalCurrcey = mOrderInfo.currencySymbol
                            + CurrencyUtils.getFormatCurrency(mOrderInfo.originalTotalAmount);
                    Paragraph cellOtiTotal = new Paragraph(oRawTotalCurrcey, contentFont);
                    cellOtiTotal.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailOriTotalAmount = new PdfPCell(cellOtiTotal);
                    detailOriTotalAmount.setHorizontalAlignment(Element.ALIGN_LEFT);
                    detailOriTotalAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailOriTotalAmount.setColspan(5);
                    detailOriTotalAmount.setPaddingLeft(5);
                    detailOriTotalAmount.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailOriTotalAmount);

                    Paragraph cellTotal = new Paragraph(mContext.getResources().getString(R.string.total), contentFont);
                    cellTotal.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailTotalTile = new PdfPCell(cellTotal);
                    detailTotalTile.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    detailTotalTile.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailTotalTile.setColspan(5);
                    detailTotalTile.setPaddingRight(5);
                    detailTotalTile.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailTotalTile);

                    // The row titled total shows originaDisTotalAmount, while the discounted total
                    // row below it shows disTotalAmount.
                    String oRawDisTotalCurrcey = mOrderInfo.currencySymbol
                            + CurrencyUtils.getFormatCurrency(mOrderInfo.originaDisTotalAmount);
                    Paragraph cellOtiDisTotal = new Paragraph(oRawDisTotalCurrcey, contentFont);
                    cellOtiDisTotal.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailTotalAmount = new PdfPCell(cellOtiDisTotal);
                    detailTotalAmount.setHorizontalAlignment(Element.ALIGN_LEFT);
                    detailTotalAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailTotalAmount.setColspan(5);
                    detailTotalAmount.setPaddingLeft(5);
                    detailTotalAmount.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailTotalAmount);

                    Paragraph cellDis = new Paragraph(mContext.getResources().getString(R.string.discount), contentFont);
                    cellDis.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailDiscountTotalTile = new PdfPCell(cellDis);
                    detailDiscountTotalTile.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    detailDiscountTotalTile.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailDiscountTotalTile.setColspan(5);
                    detailDiscountTotalTile.setPaddingRight(5);
                    detailDiscountTotalTile.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailDiscountTotalTile);

                    // The overall discount has no currency symbol; totalDiscountRats goes through
                    // the same getFormatPercent call as the per-product discount column.
                    String disRatsCurrcey = CurrencyUtils.getFormatPercent(mOrderInfo.totalDiscountRats, true);
                    Paragraph cellDisTotal = new Paragraph(disRatsCurrcey, contentFont);
                    cellDisTotal.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailDiscountTotalAmount = new PdfPCell(cellDisTotal);
                    detailDiscountTotalAmount.setHorizontalAlignment(Element.ALIGN_LEFT);
                    detailDiscountTotalAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailDiscountTotalAmount.setColspan(5);
                    detailDiscountTotalAmount.setPaddingLeft(5);
                    detailDiscountTotalAmount.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailDiscountTotalAmount);

                    Paragraph cellDisTotalTile = new Paragraph(mContext.getResources().getString(
                            R.string.discounted_total), contentFont);
                    cellDisTotalTile.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailDiscountedTotalTile = new PdfPCell(cellDisTotalTile);
                    detailDiscountedTotalTile.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    detailDiscountedTotalTile.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailDiscountedTotalTile.setColspan(5);
                    detailDiscountedTotalTile.setPaddingRight(5);
                    detailDiscountedTotalTile.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailDiscountedTotalTile);

                    String disTotalCurrcey = mOrderInfo.currencySymbol
                            + CurrencyUtils.getFormatCurrency(mOrderInfo.disTotalAmount);
                    Paragraph cellDisTotalC = new Paragraph(disTotalCurrcey, contentFont);
                    cellDisTotalC.setAlignment(Element.ALIGN_CENTER);
                    PdfPCell detailDiscountedTotalAmount = new PdfPCell(cellDisTotalC);
                    detailDiscountedTotalAmount.setHorizontalAlignment(Element.ALIGN_LEFT);
                    detailDiscountedTotalAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detailDiscountedTotalAmount.setColspan(5);
                    detailDiscountedTotalAmount.setPaddingLeft(5);
                    detailDiscountedTotalAmount.setFixedHeight(CELLHIGHT);
                    orderTable.addCell(detailDiscountedTotalAmount);

                    // Added once the header, product and summary cells are all in place, so they
                    // are laid out together as one table.
                    pdfDOC.add(orderTable);

					/* 空行 */
                    pdfDOC.add(wrapCode);

                    // Closing finishes the PDF and flushes it through the writer bound to the
                    // stream opened above. Only after this is the file at filePath complete.
                    pdfDOC.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mException = e;
                } catch (DocumentException e) {
                    e.printStackTrace();
                    mException = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    mException = e;
                } finally {

                    // The outcome depends only on mException, which was cleared at the start of
                    // createPdf.
                    if (mException != null) {

                        createHandler.post(new Runnable() {

                            public void run() {
                                pdfCreateListener.failCreate();

                            }
                        });
                    } else {

                        // endCreate and openPdf share one runnable, so openPdf runs right after
                        // endCreate on the Handler's thread.
                        createHandler.post(new Runnable() {

                            public void run() {
                                pdfCreateListener.endCreate();
                                pdfCreateListener.openPdf(filePath);

                            }
                        });
                    }
                }

            }
        };
        // Starting the thread is the last step, so createPdf returns while the PDF is still being
        // written. The listener callbacks are the only sign that the run has finished.
        createThread.start();
    }
}
