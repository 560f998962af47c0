package com.fensanix.entity;

/**
 * A user who marked a question (QaClassRecord); the same keys as QaUser. Serializable through
 * QaUser, and UserId keeps the id across serialization.
 */
public class UserDetail extends QaUser {
}
