package com.quanetro.exchange.business.mine.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Description: 意见反馈 model
 */
public class FeedbackModel extends BaseModel {

}
