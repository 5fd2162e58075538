/*
 * Collects shared constants for moving data between screens: three result codes (3000 to 3002),
 * integer action types, and string keys for named values. Sender and receiver must use the same
 * constant, because a key is matched only by its exact text.
 */
package com.quanetro.exchange.business.transaction.utils;

public class TransactionIntentParam {

    //积分兑换交易页面返回code
    public static final int ACTIVITY_RESULT_CODE_SELECT_MERCHANT_LIST = 3000;//选择商家页面code
    public static final int ACTIVITY_RESULT_CODE_TRANSACTION_CONFIRM = 3001;//兑换积分确认页面code
    public static final int ACTIVITY_RESULT_CODE_TRANSACTION_SUCCESS = 3002;//交易成功code

    //兑换积分页面对应积分兑换交易操作类型
    public static final int ACTION_TYPE_SALE = 0;
    public static final int ACTION_TYPE_BUY = 1;
    public static final int ACTION_TYPE_CANCEL_ORDER = 2;
    /**
     * At -1, this lies outside the 0 to 2 range of the real action types, so it can mark that no
     * action applies.
     */
    public static final int ACTION_TYPE_NULL = -1;

    //积分兑换页面
    public static final String PARAM_SCORE_TRANSACTION_ACTION_TYPE = "actionType";
    public static final String PARAM_SCORE_TRANSACTION_PAGE_STATUS = "pageStatus";
    public static final String PARAM_SCORE_TRANSACTION_ORDER_ID = "orderId";
    public static final String PARAM_SCORE_TRANSACTION_PRICE = "price";
    public static final String PARAM_SCORE_TRANSACTION_NUMBER = "number";

    //会员选择页面
    public static final String PARAM_MERCHANT_MODEL = "model";
    public static final String PARAM_MERCHANT_EXCODE = "exCode";//选择的会员Code
    public static final String PARAM_MERCHANT_NAME = "merchantName";//选择的会员名称
    public static final String PARAM_ENABLE = "enable";//选择会员的可用积分
    /**
     * The key text is spelled "forzen", and any code reading this value must use this constant
     * rather than retyping the word.
     */
    public static final String PARAM_FORZEN = "forzen";//选择会员的冻结积分

}
