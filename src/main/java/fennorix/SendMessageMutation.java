/*
 * Defines a GraphQL mutation that sends a contact message with optional name, email, phone and
 * message, and turns the server's reply into immutable value objects. Callers get an instance from
 * Builder, which wraps each string in an Input, or from the constructor, which takes Input values
 * directly. Variables keeps only the inputs whose defined flag is set, in both its value map and
 * its marshaller, so an unset input is left out of the request. Data.Mapper reads the Contacts
 * object, whose Mapper reads the nested Send object. The marshallers write the same fields back in
 * the same order, using the same $responseFields arrays. Data, Contacts and Send cache their
 * toString and hashCode after the first call.
 */
package fennorix;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import fennorix.type.CustomType;

/**
 * Data is both the raw and the wrapped result type, so wrapData has nothing to convert.
 */
public final class SendMessageMutation implements Mutation<SendMessageMutation.Data, SendMessageMutation.Data, SendMessageMutation.Variables> {
  /**
   * The selection here must match the $responseFields arrays of Contacts and Send field for field,
   * because the mappers read the response only through those descriptors. __typename is requested
   * at each object level and fills the non-null __typename fields.
   */
  public static final String OPERATION_DEFINITION = "mutation SendMessage($name: String, $email: String, $phone: String, $message: String) {\n"
      + "  Contacts {\n"
      + "    __typename\n"
      + "    Send(name: $name, email: $email, phone: $phone, message: $message) {\n"
      + "      __typename\n"
      + "      status\n"
      + "      message\n"
      + "      response\n"
      + "      errors\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Returned by queryDocument; the document holds this single operation and no fragments, so it is
   * the definition unchanged.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  public static final String OPERATION_ID = "350f63786ea71163a31af3b192d933e10fbf0d89eb199057d2dfebd8cf6ee044";

  /**
   * One shared instance; the name it returns matches the operation name in OPERATION_DEFINITION.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "SendMessage";
    }
  };

  private final SendMessageMutation.Variables variables;

  /**
   * Each Input wrapper must be non-null, and Input.absent() is the way to omit a variable.
   * Checking here lets Variables read .defined with no null check of its own.
   */
  public SendMessageMutation(@Nonnull Input<String> name, @Nonnull Input<String> email,
      @Nonnull Input<String> phone, @Nonnull Input<String> message) {
    Utils.checkNotNull(name, "name == null");
    Utils.checkNotNull(email, "email == null");
    Utils.checkNotNull(phone, "phone == null");
    Utils.checkNotNull(message, "message == null");
    variables = new SendMessageMutation.Variables(name, email, phone, message);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public SendMessageMutation.Data wrapData(SendMessageMutation.Data data) {
    return data;
  }

  @Override
  public SendMessageMutation.Variables variables() {
    return variables;
  }

  /**
   * A fresh mapper on each call; it builds its own Contacts mapper, which builds a Send mapper, so
   * one call yields the whole chain.
   */
  @Override
  public ResponseFieldMapper<SendMessageMutation.Data> responseFieldMapper() {
    return new SendMessageMutation.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds the four inputs and derives the request variables from them once, in the constructor;
   * nothing changes them afterwards.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * LinkedHashMap keeps insertion order, so entries appear as name, email, phone, message. The
     * map is transient, so it is left out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final Input<String> name;

    private final Input<String> email;

    private final Input<String> phone;

    private final Input<String> message;

    Variables(Input<String> name, Input<String> email, Input<String> phone,
        Input<String> message) {
      this.name = name;
      this.email = email;
      this.phone = phone;
      this.message = message;
      if (name.defined) {
        valueMap.put("name", name.value);
      }
      if (email.defined) {
        valueMap.put("email", email.value);
      }
      if (phone.defined) {
        valueMap.put("phone", phone.value);
      }
      if (message.defined) {
        valueMap.put("message", message.value);
      }
    }

    public Input<String> name() {
      return name;
    }

    public Input<String> email() {
      return email;
    }

    public Input<String> phone() {
      return phone;
    }

    public Input<String> message() {
      return message;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view; the backing map is never modified after construction, so the
      // view stays fixed.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Repeats the same defined checks as the constructor, so the fields written here are exactly
      // the keys in valueMap.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          if (name.defined) {
            writer.writeString("name", (String) name.value);
          }
          if (email.defined) {
            writer.writeString("email", (String) email.value);
          }
          if (phone.defined) {
            writer.writeString("phone", (String) phone.value);
          }
          if (message.defined) {
            writer.writeString("message", (String) message.value);
          }
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * Describes the one nullable object field Contacts, which takes no arguments. Index 0 is
     * shared by the marshaller and the mapper.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("Contacts", "Contacts", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final Contacts Contacts;

    /**
     * Built lazily on first toString. The field is volatile so other threads see the stored
     * string; a race can only build the same string twice, because the field it reads is final.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * A separate flag is needed because 0 can be a real hash value and cannot mark "not yet
     * computed".
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable Contacts Contacts) {
      this.Contacts = Contacts;
    }

    public @Nullable Contacts Contacts() {
      return this.Contacts;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null Contacts is written as a null object rather than calling a marshaller.
          writer.writeObject($responseFields[0], Contacts != null ? Contacts.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "Contacts=" + Contacts
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Null-safe: two Data objects with null Contacts are equal.
        return ((this.Contacts == null) ? (that.Contacts == null) : this.Contacts.equals(that.Contacts));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Uses the same multiply-then-xor scheme as the other types. With Contacts null, h = 1 *
        // 1000003 ^ 0 = 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (Contacts == null) ? 0 : Contacts.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One Contacts mapper is created with this Mapper and reused for every read.
       */
      final Contacts.Mapper contactsFieldMapper = new Contacts.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The ObjectReader is handed a reader for the nested object and delegates to the Contacts
        // mapper.
        final Contacts Contacts = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<Contacts>() {
          @Override
          public Contacts read(ResponseReader reader) {
            return contactsFieldMapper.map(reader);
          }
        });
        return new Data(Contacts);
      }
    }
  }

  public static class Contacts {
    /**
     * Index 0 is the required __typename string. Index 1 is the nullable Send object. Its argument
     * map records that each of Send's four arguments refers to the operation variable of the same
     * name, matching Send(name: $name, ...) in the definition.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("Send", "Send", new UnmodifiableMapBuilder<String, Object>(4)
.put("name", new UnmodifiableMapBuilder<String, Object>(2)
.put("kind", "Variable")
.put("variableName", "name")
.build())
.put("email", new UnmodifiableMapBuilder<String, Object>(2)
.put("kind", "Variable")
.put("variableName", "email")
.build())
.put("phone", new UnmodifiableMapBuilder<String, Object>(2)
.put("kind", "Variable")
.put("variableName", "phone")
.build())
.put("message", new UnmodifiableMapBuilder<String, Object>(2)
.put("kind", "Variable")
.put("variableName", "message")
.build())
.build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final Send Send;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Contacts(@Nonnull String __typename, @Nullable Send Send) {
      // __typename is required, so mapping fails if the response lacks it, while a missing Send is
      // accepted as null.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.Send = Send;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable Send Send() {
      return this.Send;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes in $responseFields index order, the same order the mapper reads.
          writer.writeString($responseFields[0], __typename);
          writer.writeObject($responseFields[1], Send != null ? Send.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Contacts{"
          + "__typename=" + __typename + ", "
          + "Send=" + Send
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Contacts) {
        Contacts that = (Contacts) o;
        return this.__typename.equals(that.__typename)
         && ((this.Send == null) ? (that.Send == null) : this.Send.equals(that.Send));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Folds both fields in turn. Example: h = (1 * 1000003 ^ __typename.hashCode()) * 1000003
        // ^ (Send == null ? 0 : Send.hashCode()), with int overflow wrapping silently.
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (Send == null) ? 0 : Send.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Contacts> {
      /**
       * One Send mapper is created with this Mapper and reused for each nested read.
       */
      final Send.Mapper sendFieldMapper = new Send.Mapper();

      @Override
      public Contacts map(ResponseReader reader) {
        // __typename is read first, then Send, following the index order of $responseFields.
        final String __typename = reader.readString($responseFields[0]);
        final Send Send = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Send>() {
          @Override
          public Send read(ResponseReader reader) {
            return sendFieldMapper.map(reader);
          }
        });
        return new Contacts(__typename, Send);
      }
    }
  }

  public static class Send {
    /**
     * status is a required scalar of custom type ID; message and response are nullable strings;
     * errors is a nullable list of strings. The marshaller and the mapper both address these by
     * index 0 to 4, so reordering this array means updating both.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("status", "status", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("message", "message", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("response", "response", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("errors", "errors", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String status;

    @Nullable
    final String message;

    @Nullable
    final String response;

    @Nullable
    final List<String> errors;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Send(@Nonnull String __typename, @Nonnull String status, @Nullable String message,
        @Nullable String response, @Nullable List<String> errors) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // __typename and status are the only required values; the other three may be null.
      this.status = Utils.checkNotNull(status, "status == null");
      this.message = message;
      this.response = response;
      this.errors = errors;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String status() {
      return this.status;
    }

    public @Nullable String message() {
      return this.message;
    }

    public @Nullable String response() {
      return this.response;
    }

    public @Nullable List<String> errors() {
      return this.errors;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The cast holds because index 1 was built with forCustomType, and writeCustom needs the
          // custom-type field descriptor.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], status);
          writer.writeString($responseFields[2], message);
          writer.writeString($responseFields[3], response);
          // The ListWriter writes each element as a string; errors itself may be null.
          writer.writeList($responseFields[4], errors, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Object value : items) listItemWriter.writeString((String) value);
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Send{"
          + "__typename=" + __typename + ", "
          + "status=" + status + ", "
          + "message=" + message + ", "
          + "response=" + response + ", "
          + "errors=" + errors
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Send) {
        Send that = (Send) o;
        // Compares all five fields. The three nullable ones are compared null-safely; the two
        // required ones are called directly, since the constructor rejects null for them.
        return this.__typename.equals(that.__typename)
         && this.status.equals(that.status)
         && ((this.message == null) ? (that.message == null) : this.message.equals(that.message))
         && ((this.response == null) ? (that.response == null) : this.response.equals(that.response))
         && ((this.errors == null) ? (that.errors == null) : this.errors.equals(that.errors));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Folds five field hashes, multiplying by 1000003 before each xor. Null nullable fields
        // contribute 0.
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= status.hashCode();
        h *= 1000003;
        h ^= (message == null) ? 0 : message.hashCode();
        h *= 1000003;
        h ^= (response == null) ? 0 : response.hashCode();
        h *= 1000003;
        h ^= (errors == null) ? 0 : errors.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Send> {
      @Override
      public Send map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Reads status through the ID custom-type descriptor; the result is assigned to String, so
        // the ID mapping in use must produce a String.
        final String status = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String message = reader.readString($responseFields[2]);
        final String response = reader.readString($responseFields[3]);
        // Each element of errors is read as a plain string.
        final List<String> errors = reader.readList($responseFields[4], new ResponseReader.ListReader<String>() {
          @Override
          public String read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readString();
          }
        });
        return new Send(__typename, status, message, response, errors);
      }
    }
  }

  public static final class Builder {
    /**
     * All four start absent, so any input the caller never sets is left out of the variables.
     */
    private Input<String> name = Input.absent();

    private Input<String> email = Input.absent();

    private Input<String> phone = Input.absent();

    private Input<String> message = Input.absent();

    Builder() {
    }

    /**
     * Wraps the value with Input.fromNullable. This setter and the other three plain setters each
     * replace any earlier value for their field.
     */
    public Builder name(@Nullable String name) {
      this.name = Input.fromNullable(name);
      return this;
    }

    public Builder email(@Nullable String email) {
      this.email = Input.fromNullable(email);
      return this;
    }

    public Builder phone(@Nullable String phone) {
      this.phone = Input.fromNullable(phone);
      return this;
    }

    public Builder message(@Nullable String message) {
      this.message = Input.fromNullable(message);
      return this;
    }

    /**
     * Takes an Input as given, letting a caller pass Input.absent() to clear an earlier set. A
     * null wrapper is rejected at once.
     */
    public Builder nameInput(@Nonnull Input<String> name) {
      this.name = Utils.checkNotNull(name, "name == null");
      return this;
    }

    public Builder emailInput(@Nonnull Input<String> email) {
      this.email = Utils.checkNotNull(email, "email == null");
      return this;
    }

    public Builder phoneInput(@Nonnull Input<String> phone) {
      this.phone = Utils.checkNotNull(phone, "phone == null");
      return this;
    }

    public Builder messageInput(@Nonnull Input<String> message) {
      this.message = Utils.checkNotNull(message, "message == null");
      return this;
    }

    /**
     * Can be called more than once; each call makes a new mutation from the current four inputs.
     */
    public SendMessageMutation build() {
      return new SendMessageMutation(name, email, phone, message);
    }
  }
}
