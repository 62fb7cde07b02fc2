/*
 * Runs DataLoader.loadInBackground on the test thread against a JDK HttpServer bound to a loopback
 * port. The server's single catch-all handler logs each request's method and URI into mRequests
 * and answers with the mStatus and mBody the test set beforehand. The load helper builds a
 * component and a REST action from JSON, puts them into a ComponentData together with the page
 * values, and returns the loader's result. The tests then inspect isLoaded, the mapped dataObject
 * and error.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.Application;
import android.content.ContentValues;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A component's REST request as its DataLoader sends it and maps the answer (a local server here):
 * rows from the array at the views' rest_mapping, the next-page link, URL arguments from the page
 * values, and what counts as loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLoaderTest
{
    private HttpServer mServer;
    /**
     * Holds one entry per request, such as GET /items/7?q=%7Bx%7D&missing=, in the order the
     * requests arrive.
     */
    private final List<String> mRequests = new ArrayList<>();
    /**
     * Starts at 200, and a test changes it before calling load.
     */
    private int mStatus = 200;
    /**
     * Must be set before a load, because the handler calls getBytes on it.
     */
    private String mBody;

    @Before
    public void startServer() throws IOException
    {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                byte[] reply = mBody.getBytes("UTF-8");
                // A length of -1 tells HttpServer there is no body, which is how the empty 201
                // reply is sent. Any other length has to match the bytes written.
                exchange.sendResponseHeaders(mStatus, reply.length == 0 ? -1 : reply.length);
                if (reply.length > 0)
                {
                    exchange.getResponseBody().write(reply);
                }
                exchange.close();
            }
        });
        mServer.start();
    }

    @After
    public void stopServer()
    {
        mServer.stop(0);
    }

    @Test
    public void aListLoadMapsTheRowsOfTheArrayAtTheViewsMappingAndTheNextPageLink() throws Exception
    {
        // Two items sit under $.items, and the next-page link sits at $.next.
        mBody = "{\"items\":[{\"id\":\"1\",\"title\":\"First\"},{\"id\":\"2\",\"title\":\"Second\"}],\"next\":\"http://next/2\"}";

        ComponentData data = load("list view", "$.items[*].title", "GET", "/items", null);

        assertTrue(data.isLoaded());
        RESTHttpResponseFromJsonArray rows = (RESTHttpResponseFromJsonArray) data.dataObject;
        assertEquals(2, rows.getResponseFromJsonArraySize());
        // Each row is one element of the array. For each row, the view's mapping $.items[*].title
        // resolves to that element's title, so row 1 gives Second, and the row's own fields appear
        // in its ContentValues.
        assertEquals("Second", rows.getResponseJsonObject(1).getDisplayFieldData("$.items[*].title").fieldValue);
        assertEquals("2", rows.getResponseJsonObject(1).getFieldsContentValues().getAsString("id"));
        // The action's pagination mapping $.next supplies the next-page URL.
        assertEquals("http://next/2", rows.getNextPaginationUrl());
    }

    @Test
    public void aDetailLoadFillsTheUrlArgumentsFromThePageValuesAndMapsTheObject() throws Exception
    {
        mBody = "{\"id\":\"7\",\"title\":\"Seventh\"}";
        ContentValues page = new ContentValues();
        page.put("itemId", "7");

        // In the path, {itemId} is filled from the page value 7. The escaped \{x\} stays literal
        // and is sent percent-encoded as %7Bx%7D. {none} is absent from the page values, so it
        // becomes empty.
        ComponentData data = load("detail view", "$.title", "GET", "/items/{itemId}?q=\\{x\\}&missing={none}", page);

        assertEquals("GET /items/7?q=%7Bx%7D&missing=", mRequests.get(0));
        assertEquals("Seventh", ((RESTHttpResponseFromJsonObject) data.dataObject).getDisplayFieldData("$.title").fieldValue);
    }

    @Test
    public void errorsEmptyAndUnreadableAnswers() throws Exception
    {
        mStatus = 404;
        mBody = "{\"error\":\"no item\"}";
        // A 404 leaves the data unloaded and records the status code in error.
        ComponentData notFound = load("detail view", "$.title", "GET", "/items/9", null);
        assertFalse(notFound.isLoaded());
        assertEquals(404, notFound.error.errorCode);

        // A POST answered 201 Created without a body is a success (the input page then closes).
        mStatus = 201;
        mBody = "";
        // The fields go in as page values, and load also sets them as the component values.
        ContentValues fields = new ContentValues();
        fields.put("title", "New");
        assertTrue(load("input view", "$.title", "POST", "/items", fields).isLoaded());

        // A 200 whose body is no JSON is not loaded, but is no error either (no alert, empty view).
        mStatus = 200;
        mBody = "<html/>";
        ComponentData unreadable = load("list view", "$.items[*].title", "GET", "/items", null);
        assertFalse(unreadable.isLoaded());
        assertNull(unreadable.error);
    }

    private ComponentData load(String type, String restMapping, String verb, String path, ContentValues pageValues) throws Exception
    {
        // The path is appended to the server's base URL, so it can carry placeholders and a query.
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
        // The component has one TextLabel view, and the view's rest_mapping is the mapping the
        // test passes in.
        JSONObject component = new JSONObject()
                .put("component_id", "c").put("component_type", type)
                .put("views", new org.json.JSONArray().put(new JSONObject()
                        .put("base", new JSONObject().put("datatype", "TextLabel").put("rest_mapping", restMapping))
                        .put("theme", new JSONObject())));
        // The pagination block reads the next-page link at $.next in every load, whatever the view
        // type.
        JSONObject action = new JSONObject().put("action_type", "REST").put("http_request", new JSONObject()
                .put("request_verb", verb).put("request_url", url)
                .put("pagination", new JSONObject().put("rest_next_mapping", "$.next")));

        ComponentData data = new ComponentData();
        data.configDataComponent = new ConfigRESTComponent(component, false);
        data.configDataAction = new ConfigRESTAction(action, false);
        data.pageContentValues = pageValues;
        // The same object serves as both the page values and the component values, and it is null
        // for loads that need no values.
        data.componentContentValues = pageValues;
        DataLoader loader = new DataLoader(RuntimeEnvironment.getApplication());
        loader.setComponentData(data);
        // loadInBackground runs here on the test thread, and the request has reached the server
        // before it returns, so mRequests can be read right after. The result is cast back to
        // ComponentData.
        return (ComponentData) loader.loadInBackground();
    }
}
