package com.misato.hailagou.model

/**
 * No screen reads consume flows, so this class declares no fields.
 */
class ConsumeFlowModel
