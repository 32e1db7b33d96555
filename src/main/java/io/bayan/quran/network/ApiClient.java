/*
 * Sends API requests over HTTP with OkHttp and hands either the parsed JSON map or an ApiException
 * to a callback. Each call to request runs on a new thread. A canned mock map short-circuits the
 * whole call; otherwise connectivity is checked first. Parameters then become a query string or a
 * JSON or multipart body, depending on the method and on whether any value is a File, and the
 * registry's JSON codec parses the response body. requestRaw instead queues a file download with
 * the download manager and reports the destination path or a mapped error.
 */
package io.bayan.quran.network;

import android.accounts.NetworkErrorException;
import android.net.Uri;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadManager;
import com.teldatec.download.DownloadPriority;
import com.teldatec.download.DownloadRequest;
import com.teldatec.exceptions.QuranException;
import com.teldatec.exceptions.ValidationException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.bayan.android.util.NetworkUtils;
import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiRequester;
import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.CallbackAdapter;
import io.bayan.common.api.callback.MapCallback;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.StorageException;
import io.bayan.common.util.Logger;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.resource.Strings;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient implements ApiRequester {
	/**
	 * Process-wide instance returned by getInstance.
	 */
	protected static ApiClient INSTANCE = new ApiClient();

	/**
	 * Content type of request bodies that contain no File values.
	 */
	public static final MediaType
			JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType
			OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream"),
			PNG_MEDIA_TYPE = MediaType.parse("image/png"),
			TEXT_MEDIA_TYPE = MediaType.parse("text/plain");

	public static ApiClient getInstance() {
		return INSTANCE;
	}

	protected ApiClient() {
	}

	@Override
	public final void request(final String url, final Map<String, Object> params, final HttpMethod method, final Map<String, String> headers, final MapCallback callback) {
		// Each call starts its own thread, so every callback method of request runs on that worker
		// thread, not on the caller's thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				Logger.debug(url);

				// A mock map is returned before the connectivity check, so mocked URLs answer even
				// when offline.
				final Map mockResponse = MockResponses.getMockResponse(url);

				if (mockResponse != null) {
					if (callback != null) callback.onSuccess(mockResponse);
					return;
				}

				if(!NetworkUtils.isNetworkConnected(BayanQuranApplication.getInstance()))
				{
					if(callback != null) callback.onError(ApiException.createNetworkError("No internet connection!", new NetworkErrorException()));
					return;
				}

				// A fresh client for each request, with a connect timeout of 2 * 60 * 1000 =
				// 120000 ms, i.e. two minutes.
				final OkHttpClient okHttpClient = new OkHttpClient();
				okHttpClient.setConnectTimeout(2 * 60 * 1000, TimeUnit.MILLISECONDS);

				RequestBody requestBody = null;
				String url2 = url;

				switch (method) {
					case GET:
					case DELETE:

						// GET and DELETE send params only as query parameters, using each value's
						// toString, so a null value throws NullPointerException here.
						if (params != null) {
							Uri.Builder builder = Uri.parse(url).buildUpon();

							for (Map.Entry<String, Object> pair : params.entrySet()) {
								String key = pair.getKey();
								String value = pair.getValue().toString();
								builder.appendQueryParameter(key, value);
							}

							Uri builtUri = builder.build();
							url2 = builtUri.toString();
						}

						break;

					// Every other method gets a body from buildRequestBody, which iterates params
					// and so needs a non-null map.
					default:

						requestBody = buildRequestBody(params, url);

						break;
				}

				// url2 differs from url only when query parameters were appended; methods that
				// send a body keep the original URL.
				Request.Builder requestBuilder = new Request.Builder().url(url2);

				if (headers != null) {
					for (Map.Entry<String, String> pair : headers.entrySet()) {
						String key = pair.getKey();
						String value = pair.getValue();

						requestBuilder.addHeader(key, value);
					}
				}

				switch (method) {
					case GET:
						requestBuilder.get();
						break;

					case POST:
						requestBuilder.post(requestBody);
						break;

					case PUT:
						requestBuilder.put(requestBody);
						break;

					case DELETE:
						requestBuilder.delete();
						break;
				}

				final Request request = requestBuilder.build();

				Response response;

				// Connection and I/O failures become a network ApiException and end the call.
				try {
					response = okHttpClient.newCall(request).execute();
				} catch (IOException e) {
					if (callback != null) callback.onError(ApiException.createNetworkError("Network error", e));
					return;
				}

				if (callback != null) {
					if (response == null) {
						ApiException exception = ApiException.createServerError("Unexpected empty response!", "ERROR_SERVER_GENERIC");

						callback.onError(exception);
					} else {
						Map parsedData;

						try {
							parsedData = parseResponse(response);
						} catch (ApiException exception) {
							callback.onError(exception);
							return;
						}

						// The HTTP status is not checked here: any body that parses to a map goes
						// to onSuccess, error statuses included. Only a null parse result turns
						// into an error built from the status message and code.
						if (parsedData != null) {
							callback.onSuccess(parsedData);
						} else {
							ApiException exception = ApiException.fromStatus(response.message(), response.code());

							callback.onError(exception);
						}
					}
				}
			}
		});

		thread.start();
	}

	/**
	 * A single File value switches the whole body to multipart form data. Example: {title: "x",
	 * image: someFile} gives two form parts, while {title: "x"} alone gives an indented JSON body.
	 */
	private RequestBody buildRequestBody(final Map<String, Object> params, String url) {
		boolean hasFile = false;
		RequestBody requestBody = null;

		for (Object value : params.values()) {
			if (value instanceof File) {
				hasFile = true;
				break;
			}
		}

		if (!hasFile) {
			String json = toJsonString(params);

			requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
		} else {
			MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

			for (Map.Entry<String, Object> pair : params.entrySet()) {
				Object value = pair.getValue();
				String key = pair.getKey();

				RequestBody body;

				if (value instanceof File) {
					// Every file part carries the same fixed filename and the octet-stream type,
					// whatever the file's actual name or content.
					String name = String.format(Locale.ENGLISH, "form-data; name=\"%s\"; filename=\"ihdaImage.png\"", key);

					builder.addPart(Headers.of("Content-Disposition", name),
							RequestBody.create(OCTET_STREAM_MEDIA_TYPE, (File) value));
				} else {
					String valueString;

					try {
						// A nested map is sent as its JSON text, and any other value as its
						// toString. A ClassCastException is logged together with the value and
						// URL, then rethrown.
						if (value instanceof Map) {
							valueString = toJsonString((Map<String, Object>) value);
						} else {
							valueString = value.toString();
						}
					} catch (ClassCastException e) {
						Logger.errorException(e);
						Logger.error("value is : %s for when request url: %s", value, url);
						throw e;
					}

					String name = String.format(Locale.ENGLISH, "form-data; name=\"%s\"", key);
					// With a null media type, the text part is sent without a Content-Type header.
					body = RequestBody.create(null, valueString);

					builder.addPart(Headers.of("Content-Disposition", name), body);
				}
			}

			requestBody = builder.build();
		}

		return requestBody;
	}

	/**
	 * Encodes the map with the registry's JSON codec, then re-indents it with four spaces through
	 * JSONObject. If that reparse fails, the compact encoding is returned and the error is logged.
	 */
	private static String toJsonString(final Map<String, Object> value) {
		final String json = ServiceRegistry.services.getJsonCodec().encodeMap(value);
		String resultJson = json;

		try {
			final JSONObject jsonObject = new JSONObject(json);

			resultJson = jsonObject.toString(4);
		} catch (JSONException e) {
			Logger.errorException(e);
		}

		return resultJson;
	}

	/**
	 * Downloads url into filePath through the download manager: high priority, no caching, no
	 * retry and no notification. onComplete reports the destination path and ignores the event's
	 * data.
	 */
	@Override
	public final void requestRaw(final String url, final String filePath, final CallbackAdapter<String> callback) {
		LinkedList<NameValuePair> extraParams = new LinkedList<>();
		DownloadRequest downloadRequest = null;

		try {
			downloadRequest = new DownloadRequest(url);
		} catch (MalformedURLException e) {
			Logger.errorException(e);
			callback.onError(ApiException.createClientError("MalformedURLException while create download task", e));
			return;
		}

		downloadRequest.params = extraParams;
		downloadRequest.priority = DownloadPriority.PRIORITY_HIGH;
		downloadRequest.setDestinationPath(filePath);
		downloadRequest.cacheable = false;
		downloadRequest.userAgent = DownloadUrls.getInstance().buildUserAgent();
		downloadRequest.retryOnFailure = false;
		downloadRequest.notifying = false;

		downloadRequest.addListener(new DownloadListener() {

			@Override
			public final void onStart(final DownloadEvent event) {
			}

			@Override
			public final void onProgress(final DownloadEvent event) {
			}

			@Override
			public final void onComplete(final DownloadEvent event) {
				if (callback != null) callback.onSuccess(filePath);
			}

			@Override
			public final void onError(final DownloadEvent event) {
				final QuranException e = event.error;

				ApiException apiException;

				// Validation failures map to the disk-space message and network failures to the
				// internet-off message, both as client errors. Any other failure becomes a network
				// error carrying the generic download message.
				if (e.exceptionClass == ValidationException.class) {
					final String message = Strings.System.INSUFFICIENT_DISK_SPACE_MESSAGE.value();
					apiException = ApiException.createClientError(message, e);
				} else if (e.exceptionClass == NetworkErrorException.class) {
					final String message = Strings.System.INTERNET_OFF_MESSAGE.value();
					apiException = ApiException.createClientError(message, e);
				}
				else {
					final String message = Strings.Download.ERROR_MESSAGE.value();
					apiException = ApiException.createNetworkError(message, e);
				}

				callback.onError(apiException);
			}
		});

		// The request is queued first, so startDownloads has it available to process.
		final DownloadManager downloadManager = DownloadManager.getInstance();
		downloadManager.enqueue(downloadRequest);
		downloadManager.startDownloads();
	}

	/**
	 * Reads the whole body as a string; response.body().string() consumes the body, so it can be
	 * read only once. A read failure or a codec parse failure becomes a generic server error, and
	 * a null parse result is returned as is.
	 */
	private static Map parseResponse(final Response response) throws ApiException {
		String responseBody;

		try {
			responseBody = response.body().string();
		} catch (IOException nonStringDataException) {
			throw ApiException.createServerError("Response isn't a string!", "ERROR_SERVER_GENERIC");
		}

		if (responseBody == null) {
			throw ApiException.createServerError("Unexpected empty body response!", "ERROR_SERVER_GENERIC");
		}

		Logger.debug("responseBody is : " + responseBody);

		Map<String, Object> parsedData;

		try {
			parsedData = ServiceRegistry.services.getJsonCodec().parseMap(responseBody);
		} catch (StorageException parseException) {
			throw ApiException.createServerError("Data parse exception of response body!", "ERROR_SERVER_GENERIC");
		}
		Logger.debug("parsedData is " + parsedData);

		return parsedData;
	}
}
