// Stand-in for Firebase Auth (a sign-in service, not part of this project): the outcome of a
// sign-in, whose user is then FirebaseAuth's current user.
package com.google.firebase.auth;

public class AuthResult
{
}
