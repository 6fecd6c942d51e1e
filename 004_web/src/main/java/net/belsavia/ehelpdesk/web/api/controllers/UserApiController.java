/*
 * Exposes REST endpoints under /api/users to list, read, create, update and delete users, plus two
 * endpoints that page and count active users. Read endpoints wrap their result in HateoasResource
 * with a self link. Create and update run UserRegistrationValidator and, on errors, return 400
 * with a ValidationErrorDto built by the inherited processFieldErrors. A non-blank changePassword
 * is hashed with a new BCryptPasswordEncoder before saving. Update merges the incoming JSON into
 * the stored user property by property rather than replacing it.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.lang.reflect.Field;
import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.UserRegistrationValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Errors;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponentsBuilder;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

/**
 * The User entity endpoints.
 */
@Controller
@RequestMapping("/api/users")
@Api(value = "users")
public class UserApiController extends AbstractApiController{

    @Autowired
    UserService userService;

    @Autowired
    private UserRegistrationValidator userRegistrationValidator;


    /**
     * Border rest controller to retrieve a list of active users with a limit.
     *
     * @param start     page start parameter.
     * @param count     items per page parameter.
     * @param sort      sort field parameter.
     *
     * @return      the List of Users.
     */
    @ApiOperation(value = "Retrieves a given number of sorted users.", notes = "Returns a list of active users.",
            response = User.class)
    @RequestMapping(value = "/activeusers", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<List<User>>> activeUsers(
            @ApiParam(value = "Start index") @RequestParam(value = "start", required = false) Integer start,
            @ApiParam(value = "Number of users") @RequestParam(value = "count", required = false) Integer count,
            @ApiParam(value = "Sort type") @RequestParam(value = "sort", required = false) String sort){

        // Missing query parameters fall back to start 0, count -1 and a sort by lastName. How a
        // count of -1 is read is left to getActiveUsersWithLimit.
        if (start == null){ start = 0;}
        if (count == null){ count = -1; }
        if (sort == null){sort = "lastName";}

        List<User> users = userService.getActiveUsersWithLimit(start, count, sort);

        HateoasResource<List<User>> resource = new HateoasResource<>(users);

        // The self link is /api/users/activeusers without the query parameters, so it does not
        // repeat the request's start, count or sort.
        resource.add(linkTo(UserApiController.class).slash("activeusers").withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Border rest controller to retrieve a total number of active users.
     *
     * @return      the Integer total number of active users.
     */
    @ApiOperation(value = "Retrieves a total number of active users.",
            notes = "Returns a total number of active users.",
            response = Integer.class)
    @RequestMapping(value = "/totalactiveusers", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<Integer>> totalActiveUsers(){

        // The service's count is wrapped as is, with a self link to /api/users/totalactiveusers.
        Integer totalActiveUsers = userService.getTotalActiveUsers();

        HateoasResource<Integer> resource = new HateoasResource<>(totalActiveUsers);

        resource.add(linkTo(UserApiController.class).slash("totalactiveusers").withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Get all users.
     *
     * @return      the List of Users.
     */
    @ApiOperation(value = "Retrieves all user entities.", notes = "Returns all user entities.", response = User.class)
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource> index(){
        // Returns every user the service gives back, with no filtering by active status and no
        // paging.
        List<User> users = userService.getUsers();

        HateoasResource<List<User>> hateoasResource = new HateoasResource<>(users);

        hateoasResource.add(linkTo(UserApiController.class).withSelfRel());

        return new ResponseEntity<>(hateoasResource, HttpStatus.OK);
    }

    /**
     * Get a user by id.
     *
     * @param userId    the User id.
     *
     * @return      the User.
     */
    @ApiOperation(value = "Retrieves a user entity.", notes = "Returns a user entity by id.", response = User.class)
    @RequestMapping(value = "/{userId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "User Id") @PathVariable("userId") Integer userId) {
        // A null from getUserById becomes a 404 with an empty body.
        final User user = userService.getUserById(userId);
        if(user == null){
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<User> hateoasResource = new HateoasResource<>(user);

        // The self link is /api/users/{id}, built from the loaded user's id.
        hateoasResource.add(linkTo(UserApiController.class).slash(user.getId()).withSelfRel());

        return new ResponseEntity<>(hateoasResource, HttpStatus.OK);
    }

    /**
     * Rest controller to create a new user.
     *
     * @param user      the User json properties.
     *
     * @return      the User.
     */
    @ApiOperation(value = "Creates a new user entity.", notes = "Returns the created user entity.", response = User.class)
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam(value = "User json properties")
            @RequestBody User user, Errors errors, UriComponentsBuilder ucb) throws MethodArgumentNotValidException{

        // The validator adds its findings to errors for the bound body before anything is saved.
        // Any error stops the request with a 400.
        userRegistrationValidator.validate(user, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());

            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        // Only a non-blank changePassword is hashed and stored through setBcryptPassword. BCrypt
        // salts each call, so the same password yields a different hash every time.
        if(StringUtils.isNotBlank(user.getChangePassword())){
            user.setBcryptPassword(new BCryptPasswordEncoder().encode(user.getChangePassword()));
        }

        // getId is read only after saveUser, so the Location header uses the id the user has once
        // saved. For example, id 15 gives <request base>/api/users/15.
        userService.saveUser(user);

        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ucb.path("/api/users/{id}").buildAndExpand(user.getId()).toUri());

        return new ResponseEntity<>(user, headers, HttpStatus.CREATED);
    }

    /**
     * Rest controller to update the user.
     *
     * @param userId       the User id.
     * @param jsonUser     the User json properties.
     *
     * @return          the User.
     */
    @ApiOperation(value = "Updates a user entity.", notes = "Returns the updated user entity.", response = User.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<?> update(@ApiParam(value = "User Id") @PathVariable("id") Integer userId,
            @ApiParam(value = "User json properties") @RequestBody User jsonUser, Errors errors){

        // An unknown id answers 404 with the plain text "User not found" as the body.
        final User user = userService.getUserById(userId);
        if(user == null) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body("User not found");
        }

        // turn "null" string values into real nulls
        if (jsonUser != null){
            // Walks the incoming object's class and its superclasses, stopping at Object. Any
            // String field whose value is "null" in any case (for example "NULL") is set to a real
            // null. The merge below then treats that field as absent and keeps the stored value.
            for (Class<?> clazz = jsonUser.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()){
                for (Field field : clazz.getDeclaredFields()) {
                    if (field.getType() == String.class) {
                        // Needed so private fields can be read and written through reflection.
                        field.setAccessible(true);
                        try {
                            String value = (String) field.get(jsonUser);
                            if ("null".equalsIgnoreCase(value)) {
                                field.set(jsonUser, null);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Each non-null incoming property replaces the stored one, while a null property leaves
        // the stored value as it is. This holds even when the null came from the "null" conversion
        // above, so none of these properties can be set to null here.
        if (jsonUser.getSalutation() != null) {
            user.setSalutation(jsonUser.getSalutation());
        }

        if (jsonUser.getFirstName() != null) {
            user.setFirstName(jsonUser.getFirstName());
        }

        if (jsonUser.getLastName() != null) {
            user.setLastName(jsonUser.getLastName());
        }

        if (jsonUser.getMiddleName() != null) {
            user.setMiddleName(jsonUser.getMiddleName());
        }

        if (jsonUser.getEmail() != null) {
            user.setEmail(jsonUser.getEmail());
        }

        if (jsonUser.getLoginId() != null) {
            user.setLoginId(jsonUser.getLoginId());
        }

        if (jsonUser.getColLoginId() != null) {
            user.setColLoginId(jsonUser.getColLoginId());
        }

        if (jsonUser.getColPassword() != null) {
            user.setColPassword(jsonUser.getColPassword());
        }

        if (jsonUser.getChangeColPassword() != null) {
            user.setChangeColPassword(jsonUser.getChangeColPassword());
        }

        if (jsonUser.getLdapDN() != null) {
            user.setLdapDN(jsonUser.getLdapDN());
        }
        if (jsonUser.getGender() != null) {
            user.setGender(jsonUser.getGender());
        }

        if (jsonUser.getComments() != null) {
            user.setComments(jsonUser.getComments());
        }

        if (jsonUser.getCreator() != null) {
            user.setCreator(jsonUser.getCreator());
        }

        if (jsonUser.getLastLogin() != null) {
            user.setLastLogin(jsonUser.getLastLogin());
        }

        if (jsonUser.getLocation() != null) {
            user.setLocation(jsonUser.getLocation());
        }

        // active and onVacation are copied without a null check. A body that omits them sets them
        // to whatever the deserialized object holds when they are absent.
        user.setActive(jsonUser.isActive());

        user.setOnVacation(jsonUser.isOnVacation());

        // Validation runs on the merged user, so it checks the combined stored and incoming
        // values, not the body alone.
        userRegistrationValidator.validate(user, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());

            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        // A non-blank changePassword is hashed and handed to updateUserPassword before the user is
        // saved. A blank or missing one leaves the password unchanged.
        if(StringUtils.isNotBlank(jsonUser.getChangePassword())){
            userService.updateUserPassword(user, new BCryptPasswordEncoder().encode(jsonUser.getChangePassword()));
        }

        // Saves the merged user and returns it with 200.
        userService.saveUser(user);

        return new ResponseEntity<>(user, HttpStatus.OK);
    }

    /**
     * Rest controller to delete a user by id.
     *
     * @param userId     the User id.
     * @return      the operation status code.
     */
    @ApiOperation(value = "Deletes a user entity.", notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "User Id") @PathVariable("id") Integer userId){
        // An unknown id answers 404. Otherwise the user is deleted and 200 is returned with no
        // body.
        final User user = userService.getUserById(userId);
        if(user == null){ return new ResponseEntity<>(HttpStatus.NOT_FOUND);}
        userService.deleteUser(user);
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
