/*
 * Sends JSON requests to REST endpoints through a caller-supplied Spring RestTemplate and returns
 * the mapped response body. Each method builds a RequestEntity with its headers, serializes the
 * request object with fastjson (callBaaSData instead sends a ready-made string), calls exchange
 * and returns getBody(). Generic replies are read through a ParameterizedTypeReference so
 * RestTemplate knows the full RestResponse type. The methods share only a header-name constant, so
 * they can be called in any order.
 */
package com.evrifen.mychain.baas.tool.restclient.client;

import com.alibaba.fastjson.JSON;
import com.evrifen.mychain.baas.tool.restclient.RestClientProperties;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResponse;
import com.evrifen.mychain.rest.v2.response.RestResponse;
import com.google.common.base.Strings;

import java.net.URI;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestHttpClient {

    /**
     * Header name that carries the token in callBaaSRest and callCommon; callBaaSData sends its
     * token as an Authorization Bearer value instead.
     */
    private static final String TokenHead = "token";

    /**
     * Always POSTs, sends no token header, and maps the reply to the non-generic BaseResp.
     */
    public <T> BaseResp callBaaSRest(String url, String contentType, T bizRequest, RestTemplate restTemplate) throws Exception {

        final RequestEntity requestEntity = RequestEntity.post(new URI(url)).
                header("Content-Type", contentType).
                body(JSON.toJSONString(bizRequest));

        ResponseEntity<BaseResp> resp = restTemplate.exchange(requestEntity, BaseResp.class);
        return resp.getBody();
    }

    /**
     * Builds the type reference itself and delegates to the overload below, which adds the token
     * header.
     */
    public <Req, Rsp> RestResponse<Rsp> callBaaSRest(String url, String contentType,
                                                     String token, Req bizRequest,
                                                     final RestTemplate restTemplate) throws Exception
    {
        return callBaaSRest(url, contentType, token, bizRequest, restTemplate, new ParameterizedTypeReference<RestResponse<Rsp>>() {});
    }

    /**
     * POSTs with the given content type and token header; typeRef gives RestTemplate the complete
     * generic reply type, which a plain Class object could not express.
     */
    public <Req, Rsp> RestResponse<Rsp> callBaaSRest(String url, String contentType,
                                                     String token, Req bizRequest,
                                                     final RestTemplate restTemplate,
                                                     final ParameterizedTypeReference<RestResponse<Rsp>> typeRef) throws Exception
    {
        final RequestEntity requestEntity = RequestEntity.post(new URI(url))
                .header("Content-Type", contentType).
                        header(TokenHead, token).
                        body(JSON.toJSONString(bizRequest));

        ResponseEntity<RestResponse<Rsp>> resp = restTemplate.exchange(requestEntity, typeRef);

        return resp.getBody();
    }

    /**
     * Takes the base address from the properties and appends url by plain concatenation, so url
     * must begin with its own slash; requestObject is sent unchanged with a JSON content type.
     */
    public <T extends BaseResponse> T callBaaSData(RestClientProperties restClientProperties, RestTemplate restTemplate, String token,
                                                   String url, HttpMethod method, String requestObject, Class<T> responseClass) throws Exception {
        String dataUrl;
        // A null or empty dataUrl falls back to the built-in base address.
        if (Strings.isNullOrEmpty(restClientProperties.getDataUrl())) {
            dataUrl = "https://data.baas.alipay.com";
        } else  {
            dataUrl = restClientProperties.getDataUrl();
        }
        final RequestEntity requestEntity = RequestEntity.method(method, new URI(dataUrl + url))
                .header("Content-Type", "application/json;charset=UTF-8")
                .header("Authorization", "Bearer " + token).
                        body(requestObject);

        ResponseEntity<T> resp = restTemplate.exchange(requestEntity, responseClass);
        T response = resp.getBody();
        if (!response.isSuccess() && response.getError() != null && response.getError().getCode() == 202) {
            // a failed response with error code 202 is reported as null
            return null;
        }
        return response;
    }

    /**
     * Works like the typed callBaaSRest, but the caller chooses the HTTP method, the content type
     * is fixed to JSON UTF-8, and an extra accessId header is sent.
     */
    public <Req, Rsp> RestResponse<Rsp> callCommon(String accessId, String url, RestTemplate restTemplate, String token, HttpMethod httpMethod,
                                                   Req bizRequest, ParameterizedTypeReference<RestResponse<Rsp>> typeRef) throws Exception {
        final RequestEntity requestEntity = RequestEntity.method(httpMethod, new URI(url))
                .header("Content-Type", "application/json;charset=UTF-8")
                .header(TokenHead, token)
                .header("accessId", accessId).
                        body(JSON.toJSONString(bizRequest));

        ResponseEntity<RestResponse<Rsp>> resp = restTemplate.exchange(requestEntity, typeRef);

        return resp.getBody();
    }
}
