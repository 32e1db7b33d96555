/*
 * Returns canned, already parsed API responses for a few URL patterns while the application
 * reports test mode. For every other URL, or when test mode is off, it returns null, so
 * ApiClient.request falls through to a real network call. Each canned body is JSON text that the
 * registry's codec parses and MapUtils.normalizeMap processes before it is returned.
 */
package io.bayan.quran.network;

import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.api.ApiException;
import io.bayan.common.storage.StorageException;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;

import java.util.Map;

@Deprecated
public final class MockResponses {
	/**
	 * Read once when the class is initialized, so a later change in test mode has no effect here.
	 */
	final private static boolean MOCK_ENABLED = BayanQuranApplication.isTestMode();

	public static Map getMockResponse(final String url) {
		String responseString = null;
		Map parsedData = null;

		if (MOCK_ENABLED) {
			// Patterns are tried in order, and String.matches must cover the whole URL. For
			// example, a URL ending in /users/7/purchases?page=2 matches the first pattern. A
			// sign-in URL followed by a query string matches none, because the sign-in pattern
			// allows nothing after signin.
			if (url.matches("(.*)/users/(\\d+)/purchases(.*)")) {
				// Six purchase records for one user, each with its own id, product id and
				// transaction id.
				responseString =
						"{\n" +
								"    \"response\": {\n" +
								"        \"purchases\": [\n" +
								"            {\n" +
								"                \"createdDate\": \"2015-04-27 08:21:41\",\n" +
								"                \"id\": 1,\n" +
								"                \"modifiedDate\": \"2015-04-27 13:27:46\",\n" +
								"                \"productId\": 9,\n" +
								"                \"shareable\": 1,\n" +
								"                \"transactionId\": 1,\n" +
								"                \"userId\": 1\n" +
								"            },\n" +
								"            {\n" +
								"                \"createdDate\": \"2015-04-27 08:21:41\",\n" +
								"                \"id\": 2,\n" +
								"                \"modifiedDate\": \"2015-04-27 13:27:46\",\n" +
								"                \"productId\": 10,\n" +
								"                \"shareable\": 1,\n" +
								"                \"transactionId\": 2,\n" +
								"                \"userId\": 1\n" +
								"            },\n" +
								"            {\n" +
								"                \"createdDate\": \"2015-04-27 08:21:41\",\n" +
								"                \"id\": 3,\n" +
								"                \"modifiedDate\": \"2015-04-27 13:27:46\",\n" +
								"                \"productId\": 11,\n" +
								"                \"shareable\": 1,\n" +
								"                \"transactionId\": 3,\n" +
								"                \"userId\": 1\n" +
								"            },\n" +
								"            {\n" +
								"                \"createdDate\": \"2015-04-27 08:21:41\",\n" +
								"                \"id\": 4,\n" +
								"                \"modifiedDate\": \"2015-04-27 13:27:46\",\n" +
								"                \"productId\": 13,\n" +
								"                \"shareable\": 1,\n" +
								"                \"transactionId\": 4,\n" +
								"                \"userId\": 1\n" +
								"            },\n" +
								"            {\n" +
								"                \"createdDate\": \"2015-04-27 08:21:41\",\n" +
								"                \"id\": 5,\n" +
								"                \"modifiedDate\": \"2015-04-27 13:27:46\",\n" +
								"                \"productId\": 18,\n" +
								"                \"shareable\": 1,\n" +
								"                \"transactionId\": 5,\n" +
								"                \"userId\": 1\n" +
								"            },\n" +
								"            {\n" +
								"                \"createdDate\": \"2015-04-27 08:21:41\",\n" +
								"                \"id\": 6,\n" +
								"                \"modifiedDate\": \"2015-04-27 13:27:46\",\n" +
								"                \"productId\": 34,\n" +
								"                \"shareable\": 1,\n" +
								"                \"transactionId\": 6,\n" +
								"                \"userId\": 1\n" +
								"            }\n" +
								"        ]\n" +
								"    }\n" +
								"}\n";
			} else if (url.matches("(.*)users/confirmEmailAddress(.*)")){
				// An empty response object for the email-confirmation URL.
				responseString = "{\"response\":{}}";
			} else if (url.matches("(.*)users/signin")) {
				// A response holding a user object and a device object.
				responseString =
						"{\n" +
								"    \"response\": {\n" +
								"        \"user\": {\n" +
								"            \"id\": 1,\n" +
								"            \"firstName\": \"Sample\",\n" +
								"            \"lastName\": \"User\",\n" +
								"            \"emailAddress\": \"user@mail.example\",\n" +
								"            \"phoneNumber\": \"00000000000000\",\n" +
								"            \"accessToken\": \"ACCESS_TOKEN_PLACEHOLDER\",\n" +
								"            \"facebookId\": null,\n" +
								"            \"createdDate\": \"2015-05-06 08:40:54\",\n" +
								"            \"modifiedDate\": \"2015-05-27 14:02:22\"\n" +
								"        },\n" +
								"\t\t\"device\": {\n" +
								"\t\t     \"id\": 1,\n" +
								"\t\t     \"name\": \"Tester iPhone\",\n" +
								"\t\t     \"uniqueIdentifier\": \"TEST_DEVICE_1XXX_YYYY\",\n" +
								"\t\t     \"model\": \"iPad\",\n" +
								"\t\t     \"systemName\": \"iOS\",\n" +
								"\t\t     \"systemVersion\": \"6.1.2\",\n" +
								"\t\t     \"createdDate\": \"2015-05-25 15:38:28\",\n" +
								"\t\t     \"modifiedDate\": \"2015-05-25 15:38:28\"\n" +
								"\t\t   }\n" +
								"    }\n" +
								"}";
			}

			// Only a URL that matched a pattern reaches parsing. ApiException is thrown without a
			// throws clause, so it is unchecked and propagates to whoever called getMockResponse.
			if (responseString != null) {
				try {
					parsedData = ServiceRegistry.services.getJsonCodec().parseMap(responseString);
				} catch (StorageException parseException) {
					throw ApiException.createServerError("Data parse exception of response body!", "ERROR_SERVER_GENERIC");
				}

				MapUtils.normalizeMap(parsedData);

				Logger.debug("parsedData is response changer is " + parsedData);
			}
		}
		// Null when mocking is off or when no pattern matched.
		return parsedData;
	}
}
