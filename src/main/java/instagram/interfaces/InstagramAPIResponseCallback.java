/*
 * Success-or-failure callback for one InstagramEngine request, typed by the data the request
 * returns.
 */
package instagram.interfaces;

import instagram.exceptions.InstagramException;
import instagram.objects.IGPagInfo;

/**
 * Receives the result of one API call, on the main thread. The paging info is null when the
 * answer has none.
 */
public interface InstagramAPIResponseCallback<T> {

    /**
     * responseObject is the decoded "data" element.
     */
    void onResponse(T responseObject, IGPagInfo pageInfo);

    void onFailure(InstagramException exception);
}
