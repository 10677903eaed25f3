// Part of the stand-in for the app's servers: the web server of the H5 pages (WEB_SERVER_URL / M_WEB_SERVER_URL).
package stubserver;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * One plain HTML page for each path the app's H5 screens open, with a title and a heading that
 * say what the page is, and the query it was opened with.
 */
class WebPages {

    static final String[][] PAGES = {
            {"/feedback", "Feedback"}, {"/policy", "Privacy Policy"}, {"/service", "Service Agreement"},
            {"/aboutUs", "About Us"}, {"/community", "Community Guidelines"}, {"/points", "Reward Points"},
            {"/knowledgemap", "Knowledge Map"}, {"/knowledgepreview", "Knowledge Preview"},
            {"/articledetails", "Article Details"}, {"/topics", "Choose Topics"}, {"/topiclist", "Topic List"},
            {"/popular", "Popular"}, {"/share", "Share"}, {"/addquestion", "Ask a Question"},
            {"/editquestion", "Edit Question"}, {"/addanswer", "Write an Answer"}, {"/editanswer", "Edit Answer"},
            {"/editor/index.html", "Rich Text Editor"}, {"/microcard", "Micro Card"}, {"/complain", "Report"},
            {"/admodal", "Ad"}};

    void register(Router r) {
        for (String[] page : PAGES) {
            r.open("GET", page[0], c -> show(c, page[1]));
        }
    }

    private void show(Call call, String title) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(call.query).entrySet()) {
            body.append("<p>").append(Call.escape(e.getKey())).append(": ").append(Call.escape(e.getValue())).append("</p>\n");
        }
        call.html(200, title, body.toString());
    }
}
